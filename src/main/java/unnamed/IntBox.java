/*
 * Holds one mutable int, starting at 0, shared by reference.
 */
package unnamed;

public final class IntBox
{
  public int value = 0;
}
