/*
 * Holds one outgoing text message: a destination address, a prefix and a body that SmsSender joins
 * with a blank, and a sendStatus left at -1 until a send attempt sets it. The categoryName and type
 * arguments are accepted but never stored.
 */
package Game;

public final class SmsMessage{
        public int group;
        public int index;
        public String title;
        public String address;
        public String prefix;
        public String body;
        public int category;
        /**
         * -1 before any attempt, then 0 after a successful send or 1 after a failure, as set by
         * SmsSender.
         */
        public int sendStatus = -1;
        public boolean notify = true;         

   public SmsMessage( int group, int index, String title, String address, String prefix, String body, int category, String categoryName, byte type ){
      setFields( group, index, title, address, prefix, body, category, categoryName, type );
   }
   /**
    * The value of the trailing flag is ignored; this overload always turns notify off.
    */
   public SmsMessage( int group, int index, String title, String address, String prefix, String body, int category, String categoryName, byte type, boolean silent ){
      setFields( group, index, title, address, prefix, body, category, categoryName, type );
      notify = false;
   }   
   private void setFields( int group, int index, String title, String address, String prefix, String body, int category, String categoryName, byte type ){
      this.group = group;
      this.index = index;
      this.title = title;
      this.address = address;
      this.prefix = prefix;
      this.body = body;
      this.category = category;
   }      
}
