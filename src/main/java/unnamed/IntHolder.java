package unnamed;

/**
 * Mutable {@code int} holder, passed to {@link Game#parseNumber} so a
 * second result can be handed back to the caller.
 */
public final class IntHolder {
   /**
    * Starts at 0 each time a holder is created.
    */
   public int value;

   {
      this.value = 0;
   }
}
