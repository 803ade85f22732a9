/*
 * Abstract sized game object; each subclass defines its reaction to colliding with another Entity.
 */
package unnamed;

abstract public class Entity {

  public int itemWidth = 0;
  public int itemHeight = 0;

  public abstract void collide(Entity e);
  
}
