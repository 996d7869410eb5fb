/*
 * Adds a blank 16 by 16 tray icon whose popup menu holds one item, Exit, which ends the process.
 */
package de.mm3.webassistant.gui;

import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.SystemTray;
import java.awt.TrayIcon;
import java.awt.image.BufferedImage;

/**
 * The macOS menu-bar icon, with a menu to end the program.
 */
public final class TrayMenuMac {

	private TrayMenuMac() { }

	public static void install() throws Exception {
		// Returning here keeps SystemTray.getSystemTray from throwing where no tray is supported.
		if (!SystemTray.isSupported()) return;
		PopupMenu menu = new PopupMenu();
		MenuItem exit = new MenuItem("Exit");
		exit.addActionListener(e -> System.exit(0));
		menu.add(exit);
		SystemTray.getSystemTray().add(new TrayIcon(new BufferedImage(16, 16, BufferedImage.TYPE_INT_ARGB), "MM3-WebAssistant", menu));
	}
}
