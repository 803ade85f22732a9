/*
 * Saves the current Graphics clip with pushClip and restores the latest saved one with popClip,
 * using one shared static stack, so pushes and pops must pair.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

public final class ClipStack
{
	private static int maxDepth = 6;
	
	// Clip stack values
	private static int[][] stack = new int[6][];
	private static int top = 0;
	
	static
	{
		for (int i = 0; i < 6; ++i)
			stack[i] = new int[maxDepth];
	}
	
	public static void pushClip (Graphics g)
	{
		// Push values of current clip
		stack[0][top] = g.getClipX();
		stack[1][top] = g.getClipY();
		stack[2][top] = g.getClipWidth();
		stack[3][top] = g.getClipHeight();
		
		// Increment/reset pointer
		if (top < maxDepth - 1)
			++top;
		else
		{
			// After the sixth unpopped push the pointer wraps to 0, so the next pop restores
			// nothing.
			top = 0;
			System.out.println("ClipStack.pushClip: clip buffer is full (depth " + maxDepth + ")");
		}
	}
	
	public static void popClip (Graphics g)
	{
		// Decrement pointer
		if (top > 0)
		{
			--top;
			
			g.setClip(stack[0][top], stack[1][top], stack[2][top], stack[3][top]);
		}
	}
	
}
