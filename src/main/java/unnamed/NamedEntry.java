package unnamed;

public final class NamedEntry extends Entity
{
	public String label = null; 
	
	public NamedEntry (String label, int xPos, int yPos)
	{
		this.label = label;
		itemWidth = xPos;
		itemHeight = yPos;
	}
	
	public final void collide(Entity entity)
	{
	}
	
}
