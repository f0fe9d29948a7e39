package unnamed;

public final class LinkAction implements Action
{
	public ListPanel menu;
	public final int onSelect(int a)
	{
		// menu must be set first, and its selected item must be an IconText, or the cast fails.
		IconText item = (IconText)menu.items[menu.selected];
		String s = item.text.toString();
		if (s.toUpperCase().startsWith("HTTP://"))
		{Game.openUrl(s);}
		return 0;
	}
}
