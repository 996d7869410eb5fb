package unnamed;

import java.awt.BorderLayout;
import java.awt.FlowLayout;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.WindowConstants;

/**
 * The main window. It takes over from the start-up window and closes it.
 */
public class MainWindow extends GuiHolder {

	final JLabel addressLabel = new JLabel();

	public MainWindow(final ProgressView splash, final Arguments args) {
		super("MM3-WebAssistant");
		setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
		Settings s = Settings.current;
		addressLabel.setText("http://" + s.address + ":" + s.httpPort + "/");
		addressLabel.setBorder(BorderFactory.createEmptyBorder(20, 20, 20, 20));
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton exit = new JButton(Messages.get(996));
		exit.addActionListener(e -> System.exit(0));
		buttons.add(exit);
		getContentPane().add(addressLabel, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 240);
		setLocationRelativeTo(null);
		SwingUtilities.invokeLater(() -> {
			setVisible(true);
			splash.close();
		});
	}
}
