/**
 * Holds one menu line's text, never null, and its alignment flag.
 */
public final class MenuItem {

	public String text;                
	public boolean centered;         

	public MenuItem(Menu menu, String text, boolean centered) {
		if (text == null) text = "";
		this.text = text;
		this.centered = centered;   
	}
}
