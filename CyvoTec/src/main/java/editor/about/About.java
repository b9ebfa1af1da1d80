/*
 * Dialog with four tabs: About, License and Authors text read from classpath resources, and a
 * Changelog page loaded over the network. The constructor calls initComponents first, so the
 * labels, text area and editor pane exist before their text is filled in. Each resource is read
 * line by line. Read or close failures are reported through ShowException and leave that tab with
 * whatever text was gathered.
 */
package editor.about;

import JalveZo.ShowException;

import editor.jddd;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

import ttf.doocs.clnt.EqCall;

public class About extends JDialog {
	private JEditorPane jEditorPane1;
	private JLabel jLabel1;
	private JLabel jLabel2;
	private JPanel jPanel1;
	private JPanel jPanel2;
	private JPanel jPanel3;
	private JPanel jPanel4;
	private JScrollPane jScrollPane1;
	private JScrollPane jScrollPane2;
	private JTabbedPane jTabbedPane1;
	private JTextArea jTextArea1;

	//----------------------------------------------------------------------------------------------

	/** Creates new form About */
	public About(Frame parent, boolean modal) {
		super(parent, modal);
		initComponents();

		// pack in initComponents has already sized the dialog, which this centring relies on.
		setLocationRelativeTo(parent);

		String text = "";
		// read in the about file
		InputStream input = this.getClass().getClassLoader().getResourceAsStream("editor/about/about_text.html");
		BufferedReader in = null;
		try {
			in = new BufferedReader( new InputStreamReader( input ) );
			String str;
			// Version strings and the date are appended right after any line containing the
			// matching marker; lines are joined with no separator.
			while ((str = in.readLine()) != null) {
				text = text.concat(str);
				if (str.contains("jddd Version")) text = text.concat(jddd.versionString);
				if (str.contains("jdoocs Version")) text = text.concat(EqCall.versionString());
				if (str.contains("Date")) text = text.concat(jddd.versionDate);
			}
			in.close();
		} catch (IOException ioe) {
			new ShowException(null, "About", ioe);
		} finally {
			try {
				// The close in finally also covers paths where an exception skipped the close
				// above.
				if (in != null)  in.close();
			} catch (IOException ioe) {
				new ShowException(null, "About", ioe);
			}
		}
		jLabel1.setText(text);

		text = "";
		// read in the license file
		input = this.getClass().getClassLoader().getResourceAsStream("editor/about/license_text.txt");
		in = null;
		try {
			in = new BufferedReader( new InputStreamReader( input ) );
			String str;
			while ((str = in.readLine()) != null) {
				text = text.concat(str);
				// Line breaks are kept here because the text area shows the license as plain
				// monospaced text, unlike the label tabs.
				text = text.concat("\n");
			}
			in.close();
		} catch (IOException ioe) {
			new ShowException(null, "License", ioe);
		} finally {
			try {
				if (in != null)  in.close();
			} catch (IOException ioe) {
				new ShowException(null, "License", ioe);
			}
		}
		jTextArea1.setText(text);
		// Moving the caret to 0 makes the scroll pane open at the top of the license.
		jTextArea1.setCaretPosition(0);

		text = "";
		// read in the authors file
		input = this.getClass().getClassLoader().getResourceAsStream("editor/about/authors_text.html");
		in = null;
		try {
			in = new BufferedReader( new InputStreamReader( input ) );
			String str;
			while ((str = in.readLine()) != null) {
				text = text.concat(str);
			}
			in.close();
		} catch (IOException ioe) {
			new ShowException(null, "Authors", ioe);
		} finally {
			try {
				if (in != null)  in.close();
			} catch (IOException ioe) {
				new ShowException(null, "Authors", ioe);
			}
		}
		jLabel2.setText(text);
		
		// read the changelog via web
		try {
			// The changelog is fetched while the dialog is being built; a failure only prints to
			// stderr and leaves the tab empty.
			jEditorPane1.setPage("http://elog.example/elog/servlet/XMLlist?file=/DOC/data/doc/common/applications/jddd/Changelog&xsl=/elogbook/xsl/tests/elog.xsl&picture=true&edit=no");
		} catch (IOException e) {
			System.err.println("Couldn't read Changelog URL.");
		}
	}

	private void initComponents() {
		jTabbedPane1 = new JTabbedPane();
		jPanel1 = new JPanel();
		jLabel1 = new JLabel();
		jPanel2 = new JPanel();
		jScrollPane1 = new JScrollPane();
		jTextArea1 = new JTextArea();
		jPanel3 = new JPanel();
		jLabel2 = new JLabel();
		jPanel4 = new JPanel();
		jScrollPane2 = new JScrollPane();
		jEditorPane1 = new JEditorPane();

		setTitle("About jddd");
		// Closing the window hides and disposes the dialog rather than only hiding it.
		addWindowListener(new WindowAdapter() {
			@Override
			public void windowClosing(WindowEvent evt) {
				closeDialog(evt);
			}
		});

		jTabbedPane1.setPreferredSize(new Dimension(450, 500));

		jPanel1.setPreferredSize(new Dimension(300, 300));
		jPanel1.add(jLabel1);
		jLabel1.getAccessibleContext().setAccessibleName("jLabel1");

		jTabbedPane1.addTab("About", jPanel1);

		jPanel2.setLayout(new BorderLayout());

		jTextArea1.setColumns(20);
		jTextArea1.setFont(new Font("Monospaced", Font.PLAIN, 12));
		jTextArea1.setRows(5);
		jScrollPane1.setViewportView(jTextArea1);

		jPanel2.add(jScrollPane1, BorderLayout.CENTER);

		jTabbedPane1.addTab("License", jPanel2);

		jPanel3.add(jLabel2);

		jTabbedPane1.addTab("Authors", jPanel3);

		jPanel4.setLayout(new BorderLayout());

		jEditorPane1.setEditable(false);
		jScrollPane2.setViewportView(jEditorPane1);

		jPanel4.add(jScrollPane2, BorderLayout.CENTER);

		jTabbedPane1.addTab("Changelog", jPanel4);

		getContentPane().add(jTabbedPane1, BorderLayout.CENTER);
		
		pack();
	}

	private void closeDialog(WindowEvent evt) {
		setVisible(false);
		dispose();
	}

	public static void main(String args[]) {
		// Standalone launch with a new, never-shown frame as owner; since the dialog is modal,
		// setVisible blocks until it closes.
		new About(new JFrame(), true).setVisible(true);
	}
}
