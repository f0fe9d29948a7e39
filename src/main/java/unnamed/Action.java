/*
 * Callback for widget selection: onSelect takes a key code and returns an int status.
 */
package unnamed;

abstract public interface Action
{
	abstract public int onSelect(int key);
}
