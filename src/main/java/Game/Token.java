/*
 * Keeps only the icon index and label; the id, description and status arguments are ignored.
 */
package Game;

public final class Token{
   int iconIndex;
   String label;

   public Token( int id, int iconIndex, String label, String description, String status){
      this.iconIndex = iconIndex;
      this.label = label;
   }
}
