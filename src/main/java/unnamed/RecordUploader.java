/*
 * Uploads a record serial to a remote API while a loading screen runs, then shows a result
 * message. runScreen is a small state machine. Step 0 gathers the page URL, carrier and sid from
 * Authorize, builds the request, and sets step 2 only when the reply is exactly "1"; any other
 * reply, a null or an exception sets step 1. Steps 1 and 2 each show a message and end the loop.
 */
package unnamed;

import au.Authorize;

import javax.microedition.lcdui.Graphics;

public final class RecordUploader extends BaseCanvas {
	private String apiBaseUrl = "http://records.example/record_data/record_api.php?";
	private LoadingScreen loadingScreen;
	private String serial;
	private String sid;
	private String uid;
	private String carrier;
	private String pageUrl;
	private String queryString;
	private String requestUrl;
	private int step = 0;
	private boolean finished = false;

	public RecordUploader(String serial) {
		this.serial = serial;
	}

	protected final void paint(Graphics g) {
		
	}

	protected final BaseCanvas runScreen() {
		// An empty serial skips the upload and returns no next screen.
		if (serial.equals("")) {
			return null;
		}

		step = 0;
		while (true) {

			switch (step) {

			case 0:
				if (loadingScreen == null)
					loadingScreen = new LoadingScreen();

				setCurrentScreen(loadingScreen);
				new Thread(loadingScreen).start();
				// Fixed five-second pause before the request while the loading screen runs on its
				// own thread.
				sleep(5000L);

				try {
					if (pageUrl == null) {
						pageUrl = Authorize.getParam(2);
					}

					if (carrier == null) {
						carrier = Authorize.getParam(3);
					}

					if (sid == null) {
						sid = Authorize.getParam(0);
					}
					
					
					if (queryString == null) {
						// 63 is '?', so the query string is everything after the last question
						// mark; with none, lastIndexOf gives -1 and the whole URL is used.
						int position = pageUrl.lastIndexOf(63);
						queryString = pageUrl.substring(position + 1, pageUrl.length());
					}

					uid = getUid();
							
					// For this carrier value the uid parameter is left out of the request.
					if (carrier.equals("FET")) {
						requestUrl = apiBaseUrl + queryString + "&sid=" + sid + "&serial=" + serial;
					} else {
						requestUrl = apiBaseUrl + queryString + "&uid=" + uid + "&sid=" + sid + "&serial=" + serial;
					}

					String response;

					if ((response = Authorize.fetchPage(requestUrl, 0, 0)) != null) {
						if (response.equals("1")) {
							step = 2;
						} else {
							step = 1;
						}
					} else {
						step = 1;
					}

				} catch (Exception ex) {
					step = 1;
				}

				// Stops the loading screen and clears the current screen whatever the outcome.
				loadingScreen.running = 0;
				setCurrentScreen(null);
				break;

			case 1:
				showMessage("上傳失敗,請再重新上傳");
				finished = true;

				break;

			case 2:
				showMessage("上傳成功 ");
				finished = true;

				break;
			}

			sleep(100L);
			if (finished)
				break;

			// Key code -7 ends the loop without a message; -6 is ignored.
			if (BaseCanvas.keyCode == -6) {
			} else if (BaseCanvas.keyCode == -7) {
				finished = true;
			}

			BaseCanvas.repaintNow();
		}

		return null;
	}

	/**
	 * Caches uid: for the special carrier it is the text after the last '=' (61) in the page URL,
	 * otherwise the subscriber id; an exception leaves it unchanged.
	 */
	private String getUid() {
		if (uid == null || uid.equals("")) {
			try {
				if (carrier.equals("FET")) {
					int position = pageUrl.lastIndexOf(61);
					uid = pageUrl.substring(position + 1, pageUrl.length());

				} else {
					uid = Authorize.getSubscriberId();
				}
			} catch (Exception ex) {
			}
		}

		return uid;
	}
}
