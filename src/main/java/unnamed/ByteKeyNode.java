/*
 * Keeps a global singly linked list of (x, y, radius) triples, stored as bytes and reached through
 * the static head with the newest first. add skips exact duplicates, find looks up by position
 * only, and clear drops the whole list.
 */
package unnamed;

public final class ByteKeyNode
{

	private ByteKeyNode(int x, int y, int radius)
	{
		this.x = (byte) x;
		this.y = (byte) y;
		this.radius = (byte) radius;
		// Pushing onto the front keeps the newest node first.
		next = head;
		head = this;
	}

	public static void clear()
	{
		head = null;
	}

	public static void add(int x, int y, int radius)
	{
		for (ByteKeyNode p = head; p != null; p = p.next)
		{
			if (p.x == (byte) x && p.y == (byte) y && p.radius == (byte) radius)
			{
				return;
			}
		}
		new ByteKeyNode(x, y, radius);
	}

	public static ByteKeyNode find(int x, int y)
	{
		for (ByteKeyNode p = head; p != null; p = p.next)
		{
			// Ignores radius and returns the most recently added match.
			if (p.x == (byte) x && p.y == (byte) y)
			{
				return p;
			}
		}
		return null;
	}

	public byte x;

	public byte y;

	public byte radius;

	public ByteKeyNode next;

	public static ByteKeyNode head = null;
}
