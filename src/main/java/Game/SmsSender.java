package Game;

import javax.microedition.io.Connector;
import javax.wireless.messaging.MessageConnection;
import javax.wireless.messaging.TextMessage;

final class SmsSender implements Runnable{
   private final SmsMessage sms;
   
   SmsSender( SmsMessage sms ){
      this.sms = sms;
   }
    
   public final void run(){
      MessageConnection conn = null;
      boolean failed = false;
      try{
         TextMessage message = (TextMessage) ( conn = (MessageConnection) Connector.open( "sms://" + sms.address ) ).newMessage ( MessageConnection.TEXT_MESSAGE );
         
         message.setPayloadText( sms.prefix + " " + sms.body );
         
         conn.send ( message );
         conn.close();
      }catch( Exception ex ){
         failed = true;
      }finally{
         try{    
            if( conn != null )
               conn.close();
         }catch( Exception ex ){}
      }
      
      if( failed )
         sms.sendStatus = 1;
      else
         sms.sendStatus = 0;
   }
}
