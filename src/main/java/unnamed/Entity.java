package unnamed;

abstract public class Entity {

  public int positionX = 0;
  public int positionY = 0;

  public abstract void collide(Entity e);
  
}
