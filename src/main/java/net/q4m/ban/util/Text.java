/*
 * Wraps one TextComponent as a root: append adds clickable children to it and returns it, and
 * build returns the same root.
 */
package net.q4m.ban.util;

import net.md_5.bungee.api.chat.ClickEvent;
import net.md_5.bungee.api.chat.TextComponent;

public class Text {

	private TextComponent text;
	
	public Text(String text) {
		this.text = new TextComponent(text);
	}

	public TextComponent append(String text, ClickEvent event) {
		TextComponent component = new TextComponent(text);
		component.setClickEvent(event);
		this.text.addExtra(component);
		return this.text;
	}
	public TextComponent build() {
		return this.text;
	}
}
