/*
 * A thread that keeps one socket connection, reads framed messages and passes each decoded one to
 * a Listener, and writes framed messages through send. A frame is a 4-byte header (message id and
 * length as two shorts), a 5-byte key, then the payload. Header and payload are transformed with
 * the key by Game.ByteIO, and the payload is converted to and from a Hashtable by ParamCodec.
 * connect starts the thread; close or stopReceiving ends its loop.
 */
package unnamed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Hashtable;
import java.util.Random;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

public final class NetworkClient extends Thread {

  private Listener listener;
  private long lastSentTime;
  private long lastReceivedTime;
  private byte[] header;
  private byte[] receiveKey;
  private byte[] data;
  private int dataLength;
  /**
   * Id and payload length of the frame being read, taken from the decoded header.
   */
  private int messageId;
  private byte[] sendHeader;
  private byte[] sendKey;
  private byte[] sendData;

  private SocketConnection connection;
  private InputStream input;
  private OutputStream output;
  private volatile boolean running;

  public NetworkClient(Listener listener) {
    this.listener = null;
    this.header = new byte[4];
    this.receiveKey = new byte[5];
    // Receive buffer; run grows it for a larger payload and shrinks it back to 0x800 afterwards.
    this.data = new byte[0x800];
    this.dataLength = 0;
    this.messageId = 0;
    this.sendHeader = new byte[4];
    this.sendKey = new byte[5];
    this.sendData = new byte[0x800];
    this.connection = null;
    this.input = null;
    this.output = null;
    this.running = false;
    this.listener = listener;
    lastSentTime = System.currentTimeMillis();
    lastReceivedTime = lastSentTime;
  }

  // Connects to server with specified address
  public final int connect(String address, int port) {
    // Returns 0 on success, 1 if the socket could not be opened and 2 if its streams could not be
    // opened.
    int status = 0;
    try {
      connection = (SocketConnection) Connector.open("socket://" + address + ":" + port);
      connection.setSocketOption(SocketConnection.KEEPALIVE, 1);
      running = true;
      // The thread starts before the streams exist; run skips reading while input is null and
      // retries every 100 ms.
      start();
    } catch (Exception exception) {
      System.out.println("SocketConnection thrown exception " + exception);
      connection = null;
      status = 1;
    }
    try {
      if ( status == 0 && connection != null ) {
        input = connection.openInputStream();
        output = connection.openOutputStream();
      }
    } catch ( Exception e ) {
      System.out.println( "InputOutputStream thrown exception " + e );
      status = 2;
    }
    return status;
  }

  /**
   * Clearing running ends the run loop. The fields are nulled in finally even if a close throws.
   */
  public final void close() {
    running = false;
    try {
      if ( input != null ) {
        input.close();
      }
      if ( output != null ) {
        output.close();
      }
      if ( connection != null ) {
        connection.close();
      }
    } 
    catch ( Exception e ) {
      System.out.println( "initConnection error " + e );
    } 
    finally {
      input = null;
      output = null;
      connection = null;
    }
  }

  public final void run() {
    while ( running ) {
      try {
        if ( input != null ) {
          int i = 0;
          // 0: reading header, 1: reading key, 2: reading payload
          int state = 0;
          int position = 0;
          // Reads exactly one frame per pass, moving from header to key to payload, and leaves the
          // loop once state and position return to 0.
          do {
            if( i == -1 ) {
              break;
            }
            // A zero-length payload reads no byte, so the frame is handled at once with an empty
            // buffer.
            i = ( state == 2 && dataLength == 0 ) ? 0 : input.read();
            if( i == -1 ) {
              break;
            }
            lastReceivedTime = System.currentTimeMillis();
            switch( state ) {
              case 0:
                header[position++] = (byte)i;
                if( position >= header.length ) {
                  position = 0;
                  state = 1;
                }
                break;
              case 1:
                receiveKey[position++] = (byte)i;
                if( position >= receiveKey.length ) {
                  position = 0;
                  state = 2;
                  // The header can be decoded only after all five key bytes have arrived.
                  Game.ByteIO.transform( header, 0, header.length, receiveKey );
                  messageId = 65535 & Game.ByteIO.readShort( header, 0 );
                  dataLength = 65535 & Game.ByteIO.readShort( header, 2 );
                  if( data.length < dataLength ) {
                    data = null;
                    data = new byte[dataLength];
                  } else if( data.length > 0x800 && dataLength < 0x800 ) {
                    data = null;
                    data = new byte[0x800];
                  }
                }
                break;
              case 2:
                if( dataLength > 0 ) {
                  data[position++] = (byte)i;
                }
                if( position >= dataLength ) {
                  Game.ByteIO.transform( data, 0, dataLength, receiveKey );
                  listener.handle( messageId, ParamCodec.readHashtable( data, 0 ) );
                  position = 0;
                  state = 0;
                }
                break;
            }
          } while( state != 0 || position != 0 );
        }
        sleep( 100L );
      } 
      catch ( IOException e ) {
        if ( running ) {
          listener.finish();
          running = false;
        }
      } 
      catch ( Exception e ) {
        System.out.println( "SocketConnection run error " + e );
        if ( running ) {
          listener.finish();
        }
        running = false;
      }
    }
  }

  // Commands to send to server
  public final void send(int messageType, Hashtable packet) {
    // The payload is encoded into sendData first, because its length is needed for the header.
    int length = ParamCodec.writeHashtable( packet, this.sendData, 0 );
    
    int index = 0;
    int offset = 0;
    this.lastSentTime = System.currentTimeMillis();
    Game.ByteIO.writeShort(this.sendHeader, 0, messageType);
    // This length counts the whole frame: payload plus 4 header bytes and 5 key bytes.
    Game.ByteIO.writeShort(this.sendHeader, 2, length + this.sendHeader.length + this.sendKey.length);
    java.util.Random random = new java.util.Random();
    // Each send uses a fresh key from nextInt values reduced modulo 127.
    while (index < this.sendKey.length) {
      int number = random.nextInt();
      if (number < 0) {
        number = -number;
      }
      this.sendKey[index] = (byte)(number % 127);
      index++;
    }
    try {
      // The transform works in place, so sendHeader and sendData hold encoded bytes afterwards and
      // are rebuilt on the next call.
      Game.ByteIO.transform(this.sendHeader, offset, this.sendHeader.length, this.sendKey);
      Game.ByteIO.transform(this.sendData, offset, length, this.sendKey);
      this.output.write(this.sendHeader, offset, this.sendHeader.length);
      this.output.write(this.sendKey, offset, this.sendKey.length);
      this.output.write(this.sendData, offset, length);
      this.output.flush();
    } catch (IOException ioexception) {
      System.out.println("send bytes java.io.IOException " + ioexception);
      if (this.running) {
        this.listener.finish();
      }
    } catch (Exception exception) {
      System.out.println("SocketConnection send bytes error [length]=" + length + ", " + "dada=" + this.sendData + " :" + exception);
    }
  }

  // Stop receiving calls from server
  public final void stopReceiving() {
    running = false;
  }

}
