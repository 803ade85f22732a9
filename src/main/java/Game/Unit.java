/*
 * Holds an integer code and a name, set once by the constructor.
 */
package Game;

public final class Unit{
   public int code;
   public String name;

   public Unit( int code, String name ){
      this.code = code;
      this.name = name;
   }
}
