package com.caltarex.wspagent.mgmt.watcher;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.gui.Gui;
import com.caltarex.mgmt.gui.MenuInterface;
import com.caltarex.wspagent.mgmt.servlet.Csr;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.FileInputStream;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;
import javax.swing.SwingConstants;

public class CsrGenerate extends JDialog implements MenuInterface
{
	private static final int WIDTH 					= 600;
	private static final int HEIGHT 				= 350;
	private static final int STA_INIT				= 0;
	private static final int STA_GET_FILENAME		= 1;
	private static final int STA_READY				= 2;
	private static final int STA_DONE				= 3;

	private static CsrGenerate dialog;
	private static JMenuItem menu;
	private static String helpPath;

	private int processingPhase				= STA_INIT;
	private JLabel title					= new JLabel();
	private JEditorPane editorPane			= new JEditorPane();
	private JLabel inputLabel				= new JLabel("", SwingConstants.RIGHT);
	private JTextField inputText			= new JTextField(20);
	private boolean inputHere				= false;
	private JButton cancel					= new JButton();
	private JButton previous				= new JButton();
	private JButton next					= new JButton();
	private boolean cancelHere				= true;
	private boolean previousHere			= true;
	private boolean nextHere				= true;
	private String  certFileName			= null;
	private Csr csr							= null;


	public CsrGenerate()
	{
		//	Compute the help page path based on the location of this class
		helpPath = getClass().getPackage().getName().replace('.', '/') + "/help/proc/";
		//	Save the dialogWindow
		dialog = this;
	}



	private String csrDir = null;
	public String initPlugin(Plugin pluginBO)
	{
		csrDir = pluginBO.getParameter("CsrStoreDir");
		if (csrDir == null)
			return "Csr plugin: did not get Store directory name";
		if (!csrDir.endsWith("/"))
			csrDir += "/";
		
		return null;
	}



	public String getRootMenu()
	{
		return "Certificates";
	}



	public String getMenuTitle()
	{
		return "Use Certificates";
	}



	public String getTooltipText()
	{
		return "Process server certificates received from a CA";
	}



	public void setMenuItem(JMenuItem menuItem)
	{
		menu = menuItem;
		//	Disable closing through the window system
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		//	Give a title to this Dialog
		setTitle("CA Certificate processing");
		//	Do not block any other window, this is a non-modal dialogWindow
		setModal(false);
		//	Set the window size and allow resizing
		setSize(WIDTH, HEIGHT);
		setResizable(true);
		//	Add a handler for the Exit (close window) event
		addWindowListener(new WindowAdapter()
		{
			public void windowClosing(WindowEvent e)
			{
				menu.setEnabled(true);
				dialog.dispose();
			}
		});

		//	init UI controls
		cancel.setText("Cancel");
		previous.setText("Previous");
		next.setText("Next");

		certFileName = csrDir + "cert";

		//	Create the basic visual scheme of the dialog box:
		// -one Title
		//	-one EditorPane
		//	-one panel with the info needing reply by the user
		//	-one panel with the buttons

		JPanel mainPanel					= new JPanel();
		// add the title label and help text space
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		getContentPane().add(mainPanel);
		mainPanel.setLayout(new BorderLayout());
		title.setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
		mainPanel.add(title, BorderLayout.NORTH);
		title.setHorizontalAlignment(SwingConstants.CENTER);
		editorPane.setEditable(false);
		JScrollPane editorScrollPane = new JScrollPane(editorPane);
		editorScrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
		editorScrollPane.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(editorScrollPane, BorderLayout.CENTER);

		//	South part: the input panel and the bottom panel are
		//	put together in an intermediate panel that we will place on
		//	the bottom (SOUTH) of the dialogWindow
		JPanel southPanel			= new JPanel();
		southPanel.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		mainPanel.add(southPanel, BorderLayout.SOUTH);
		southPanel.setLayout(new GridLayout(2, 0));


		// first row is for the input panel: a label describing the
		//	expected input, and a text field supporting text input
		JPanel inputPanel						= new JPanel();
		southPanel.add(inputPanel);
		inputPanel.setLayout(new GridLayout(0, 2));
		inputPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		inputLabel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		inputLabel.setForeground(Color.black);
		inputPanel.add(inputLabel);
		inputText.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		inputPanel.add(inputText);

		//	Second row is just for the buttons at the bottom of the
		//	screen, to enable navigation: Cancel, Previous and Next
		JPanel bottomPanel					= new JPanel();
		southPanel.add(bottomPanel);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(0,5,5,5));
		bottomPanel.add(Box.createHorizontalGlue());
		bottomPanel.add(cancel);
		cancel.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				cancelButtonClicked();
			}
		});
		bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		bottomPanel.add(previous);
		previous.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				previousButtonClicked();
			}
		});
		bottomPanel.add(Box.createRigidArea(new Dimension(10, 0)));
		bottomPanel.add(next);
		next.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				nextButtonClicked();
			}
		});
	}




	public void menuSelected()
	{
		csr = new Csr(Gui.getPassword(), csrDir);
		processingPhase = STA_INIT;
		setScreenContent();
		//	Disable usage of this menu during the update
		menu.setEnabled(false);
		//	Display the window
		setVisible(true);
	}




	private void setScreenContent()
	{
		String titleString					= null;
		ImageIcon titleIcon					= null;

		//	set the main title widget
		title.setIcon(titleIcon);
		switch(processingPhase)
		{
			case STA_INIT:
				titleString = "CA Certificate processing";
				break;

			case STA_GET_FILENAME:
				titleString = "CA Certificate file name input";
				break;

			case STA_READY:
				titleString = "Ready to generate WTLS data";
				break;

			default:
				titleString = "WTLS data generated";
				break;
		}
		title.setText("<html><font color=red size=+1><B>" +	titleString + "</B></font></html>");

		//	set the main help text
		try
		{
			editorPane.setPage(Config.getResource(helpPath+ "generate" + processingPhase + ".html"));
		}
		catch(Exception e)
		{
			System.out.println("Help text (" + helpPath + "generate" + processingPhase + ".html" + ") not found");
		}

		//	Display the user input section
		inputHere		= true;
		switch(processingPhase)
		{
			case STA_GET_FILENAME:
				inputLabel.setText("CA Certificate file name:");
				inputText.setText(certFileName);
				break;

			default:
				inputHere = false;
				break;
		}
		inputLabel.setVisible(inputHere);
		inputText.setVisible(inputHere);

		//	Enable/disable the navigation buttons
		nextHere		= true;
		previousHere	= true;
		cancelHere		= true;
		String nextLabel	= "Next";
		String cancelLabel	= "Cancel";
		switch(processingPhase)
		{
			case STA_INIT:
				previousHere	= false;
				nextLabel		= "Start";
				break;

			case STA_GET_FILENAME:
				previousHere	= false;
				break;

			case STA_READY:
				nextLabel	= "Generate";
				break;

			case STA_DONE:
				previousHere	= false;
				nextHere		= false;
				cancelLabel		= "Exit";
				break;

			default:
				break;
		}
		next.setText(nextLabel);
		cancel.setText(cancelLabel);
		cancel.setVisible(cancelHere);
		previous.setVisible(previousHere);
		next.setVisible(nextHere);
	}




	private void cancelButtonClicked()
	{
		if (cancelHere)
			this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
	}




	private void previousButtonClicked()
	{
		if (! previousHere)
			return;

		if (! processUserInput())
			return;

		processingPhase--;
		setScreenContent();
	}




	private void nextButtonClicked()
	{
		if (! nextHere)
			return;

		if (! processUserInput())
			return;

		switch(processingPhase)
		{
			case STA_INIT:
				//	Check that the user has generated the keys and the CSR
				String certRequestFile = csrDir + "store";
				if (! new File(certRequestFile).exists())
				{
					String errString = "You did not generate your keys and the CSR.\n\n" +
									   "These are needed to be able to handle a trusted\n" +
									   "certificate from the Certifying Authority.";
					CsrInfo.showErrorDialog(this, errString);
					this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					return;
				}
				break;

			//	Just obtained the certificate file name.
			//	Read and process each certificate
			case STA_GET_FILENAME:
				String status;
				//	Decode each certificate (there are three certificates to handle)
				if ((status = decodeCertificate(512)) != null)
				{
					String errString = "Unable to decode the 512 bits trusted Certificate from the CA.\n" +
									   "(" + status + ")\n\n" +
									   "The specified file does not hold a 512 bits key WTLS CA Certificate\n" +
									   "or this certificate does not use a supported format,\n" +
									   "either binary or Base64 encoded";
					CsrInfo.showErrorDialog(this, errString);
					this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					return;
				}
				if ((status = decodeCertificate(768)) != null)
				{
					String errString = "Unable to decode the 768 bits trusted Certificate from the CA.\n" +
									   "(" + status + ")\n\n" +
									   "The specified file does not hold a 768 bits key WTLS CA Certificate\n" +
									   "or this certificate does not use a supported format,\n" +
									   "either binary or Base64 encoded";
					CsrInfo.showErrorDialog(this, errString);
					this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					return;
				}
				if ((status = decodeCertificate(1024)) != null)
				{
					String errString = "Unable to decode the 1024 bits trusted Certificate from the CA.\n" +
									   "(" + status + ")\n\n" +
									   "The specified file does not hold a 1024 bits key WTLS CA Certificate\n" +
									   "or this certificate does not use a supported format,\n" +
									   "either binary or Base64 encoded";
					CsrInfo.showErrorDialog(this, errString);
					this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					return;
				}
				break;

			//	About to generate the WTLS data
			case STA_READY:
				if ((status = csr.generateWtlsData()) != null)
				{
					CsrInfo.showErrorDialog(this, "Unable to generate WTLS data.\n" + "(" + status + ")");
					this.processWindowEvent(new WindowEvent(this, WindowEvent.WINDOW_CLOSING));
					return;
				}
				break;

			default:
				break;
		}

		processingPhase++;
		setScreenContent();
	}




	private boolean processUserInput()
	{
		if (! inputHere)
			return(true);

		//	No message means that all is OK
		String errorMessage = "";
		switch(processingPhase)
		{
			//	Just obtained the certificate file name.
			//	Must make sure that the cert exists
			case STA_GET_FILENAME:
				//	Get the file handling the Certificate to process
				certFileName = inputText.getText().trim();
				if (certFileName.length() == 0)
				{
					errorMessage = "CA Certificate file name is mandatory";
					break;
				}
				if (getCertificateFile(certFileName, 512) == null)
				{
					errorMessage = "Certificate not found for 512 bits key";
					break;
				}
				if (getCertificateFile(certFileName, 768) == null)
				{
					errorMessage = "Certificate not found for 768 bits key";
					break;
				}
				if (getCertificateFile(certFileName, 1024) == null)
				{
					errorMessage = "Certificate not found for 1024 bits key";
					break;
				}
				break;

			default:
				errorMessage = "Unexpected input in this state";
				break;
		}
		if (errorMessage.equals(""))
			return (true);

		//	There is an error: display it
		CsrInfo.showErrorDialog(this, errorMessage);
		return(false);
	}




	/*
	 * 	File Name manipulation
	 * =========================
	 * 	Look for a binary (.bin) file first, then for a text (.txt) one
	 */

	private File getCertificateFile(String certFileName, int certType)
	{
		String name = certFileName + certType + ".bin";
		File certFile = new File(name);
		//	Check that the file exists and is readable.
		if (certFile.exists() && certFile.isFile() && certFile.canRead())
			return(certFile);
		name = certFileName + certType + ".txt";
		certFile = new File(name);
		if (certFile.exists() && certFile.isFile() && certFile.canRead())
			return(certFile);
		return null;
	}




	/**
	 * 	Certificate manipulation
	 * =============================
	 * 	Read the certificate file and hand it over for processing
	 */
	private String decodeCertificate(int keyType)
	{
		//	Get the file name
		File certFile = getCertificateFile(certFileName, keyType);
		int fileLength = (int) certFile.length();
		byte[] certRequest = new byte[fileLength];
		FileInputStream certFileInput = null;

		//	Read the file in memory, close it.
		try
		{
			certFileInput = new FileInputStream(certFile);
			if (certFileInput.read(certRequest) != fileLength)
				return("Unable to read certificate file");
		}
		catch (Exception e)
		{
			return("Unable to read certificate file");
		}
		finally
		{
			try
			{
				certFileInput.close();
			}
			catch(Exception e)
			{}
		}

		return(csr.processCertificate(keyType, certRequest));
	}
}
