/*
 * Pairs an integer code with its display text.
 */
package Game;

public final class Category{
   public int code;
   public String text;

   public Category( int code, String text ){
      this.code = code;
      this.text = text;
   }
}
