/*
 * Opens a visible 400x70 window, centred on screen, holding a progress bar that shows its text;
 * callers update it through getBar.
 */
package transpo.system.ui.views;

import javax.swing.JFrame;
import javax.swing.JProgressBar;

/**
 * Petite fenêtre d'avancement d'un traitement
 */
public class ProgressBar extends JFrame
{
	private JProgressBar bar = new JProgressBar();

	public ProgressBar(String title)
	{
		super(title);
		bar.setStringPainted(true);
		add(bar);
		setSize(400, 70);
		setLocationRelativeTo(null);
		setVisible(true);
	}

	public JProgressBar getBar()
	{
		return bar;
	}
}
