/*
 * Entity that holds a text label, is sized by the given text dimensions, and ignores collisions.
 */
package unnamed;

public final class NamedEntry extends Entity
{
	public String label = null; 
	
	public NamedEntry (String label, int textWidth, int textHeight)
	{
		this.label = label;
		itemWidth = textWidth;
		itemHeight = textHeight;
	}
	
	public final void collide(Entity entity)
	{
	}
	
}
