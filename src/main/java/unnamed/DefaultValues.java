/*
 * Supplies the constant zero through a static helper, which Http uses to reset the chosen index.
 */
package unnamed;

final class DefaultValues {
  private static int seed = 0;


  static int zero() {
    return 0;

  }
}
