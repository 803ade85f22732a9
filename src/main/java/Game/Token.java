/*
 * Keeps only the icon index and label; the id, description and status arguments are ignored.
 */
package Game;

public final class Token{
   int iconIndex;
   String label;

   public Token( int index, int key, String label, String X509Alg, String auth){
      this.iconIndex = key;
      this.label = label;
   }
}
