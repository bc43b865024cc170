package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.AfterClass;
import org.junit.Test;

/** Job 10 with opid FET: the page URL's query stands for the uid, and no subscriber look-up is made. */
public class RecordUploadFetTest {
    @AfterClass
    public static void stop() {
        // The process is in RecordUploadTest's static field, which startStandIn set for this
        // class's JVM.
        RecordUploadTest.standIn.destroy();
    }

    @Test
    public void uploadSendsThePageQueryWithoutUid() throws Exception {
        RecordUploadTest.startStandIn();
        // With FET, item 12 sits at index 4 of the main menu, one place earlier than with CHT.
        RecordUploadTest.openUploadItem("FET", 4);
        RecordUploadTest.enter("123456789");
        assertEquals("上傳成功", RecordUploadTest.upload());
        // The query carries no uid parameter.
        assertEquals("upload 1 game=joymaster&msisdn=0936000123&sid=8800123&serial=123456789\n",
                RecordUploadTest.received());
    }
}
