package altera.util;

/**
Structure that allows the configuration of the write deskew
*/
public class WriteDeskewConfiguration {

   public int T10;
   public int T9I;
   public int T9NI;
   public int WDSK_RANGE;

   /**
    * All four fields start at zero and are set directly by callers.
    */
   public WriteDeskewConfiguration() {
      this.T10 = 0;
      this.T9NI = 0;

      this.T9I = 0;
      this.WDSK_RANGE = 0;
   }
}
