package unnamed;

public final class ByteKeyNode
{

	private ByteKeyNode(int feat, int map, int x)
	{
		feature = (byte) feat;
		this.map = (byte) map;
		this.x = (byte) x;
		// New nodes go at the front of one static list shared by all callers.
		next = head;
		head = this;
	}

	public static void clear()
	{
		head = null;
	}

	public static void add(int feat, int map, int x)
	{
		for (ByteKeyNode p = head; p != null; p = p.next)
		{
			// Keys are compared after the cast to byte, so 300 and 44 match.
			if (p.feature == (byte) feat && p.map == (byte) map && p.x == (byte) x)
			{
				return;
			}
		}
		new ByteKeyNode(feat, map, x);
	}

	public static ByteKeyNode find(int feat, int map)
	{
		for (ByteKeyNode p = head; p != null; p = p.next)
		{
			// Ignores x and returns the most recently added match.
			if (p.feature == (byte) feat && p.map == (byte) map)
			{
				return p;
			}
		}
		return null;
	}

	public byte feature;

	public byte map;

	public byte x;

	public ByteKeyNode next;

	public static ByteKeyNode head = null;
}
