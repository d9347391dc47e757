package com.caltarex.wspagent.mgmt.watcher;

import alcatel.tess.hometop.gateways.utils.Config;

import com.caltarex.mgmt.bos.Plugin;
import com.caltarex.mgmt.gui.MenuInterface;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.BufferedReader;
import java.net.URL;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.JTree;
import javax.swing.event.TreeSelectionEvent;
import javax.swing.event.TreeSelectionListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreeSelectionModel;

public class CsrInfo extends JDialog implements MenuInterface
{
	private static final int WIDTH 				= 600;
	private static final int HEIGHT 			= 480;
	private static CsrInfo dialog;
	private static JMenuItem	menu;
	private static String helpPath;

	private URL helpURL			= null;
	private JEditorPane htmlPane= new JEditorPane();




	private class BookInfo
	{
		private String	bookName			= null;
		private URL		url					= null;

		BookInfo(String bookName, String fileName)
		{
			this.bookName = bookName;
			try
			{
				// helpPath is static and set by the constructor, so a BookInfo must be built only
				// after a CsrInfo exists. If the lookup throws, url stays null and the book still
				// appears in the tree.
				url = Config.getResource(helpPath + fileName);
			}
			catch(Exception e)
			{
				System.out.println("Unable to open help file " + fileName);
			}
			return;
		}

		public String toString()
		{
			return(bookName);
		}
	}




	public CsrInfo()
	{
		//	Compute the help page path based on the location of this class
		helpPath = getClass().getPackage().getName().replace('.', '/') + "/help/info/";

		//	Save the dialogWindow
		dialog = this;
	}



	public String initPlugin(Plugin pluginBO)
	{
		return null;
	}

	public String getRootMenu()
	{
		return "Certificates";
	}



	public String getMenuTitle()
	{
		return "Certificates Help";
	}



	public String getTooltipText()
	{
		return "General description of server certificates";
	}



	public void setMenuItem(JMenuItem menuItem)
	{
		// Builds the whole dialog, so it must run before menuSelected, which relies on menu being
		// set.
		menu = menuItem;
		//	Disable closing through the window system
		setDefaultCloseOperation(javax.swing.WindowConstants.DO_NOTHING_ON_CLOSE);
		//	Give a title to this Dialog
		setTitle("Server Certificate handling");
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
				// Uses the static dialog, which holds the most recently constructed instance.
				dialog.dispose();
			}
		});

		//	Create the basic visual scheme of the dialog box:
		//	-one split pane with the help tree and the help text
		//	-one panel with the buttons

		JPanel mainPanel = new JPanel();
		mainPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		getContentPane().add(mainPanel);
		mainPanel.setLayout(new BorderLayout());

		//	First setup the tree display
		DefaultMutableTreeNode top = new DefaultMutableTreeNode("Server Certificate handling");
		createNodes(top);
		//	Create a tree that allows one selection at a time.
		final JTree tree = new JTree(top);
		tree.getSelectionModel().setSelectionMode(TreeSelectionModel.SINGLE_TREE_SELECTION);
		tree.putClientProperty("JTree.lineStyle", "Angled");
		//	Listen for when the selection changes.
		tree.addTreeSelectionListener(new TreeSelectionListener()
		{
			public void valueChanged(TreeSelectionEvent e)
			{
				DefaultMutableTreeNode selectedNode = (DefaultMutableTreeNode) tree.getLastSelectedPathComponent();
				// Clearing the selection lets a click on the same leaf reload its page. The clear
				// fires this listener again with no selected node, which the null check below
				// absorbs.
				tree.clearSelection();
		
				if (selectedNode == null)
					return;
		
				Object nodeInfo = selectedNode.getUserObject();
				// Only book leaves carry a page; the root and category nodes hold plain strings
				// and do nothing when clicked.
				if(selectedNode.isLeaf() && nodeInfo instanceof BookInfo)
				{
					BookInfo book = (BookInfo)nodeInfo;
					try
					{
						htmlPane.setPage(book.url);
					}
					catch(Exception exc)
					{
						System.out.println("Help file not found (" + book.url + ")");
					}
				}
			}
		});

		//	Place it in a scrollpane
		JScrollPane treeView = new JScrollPane(tree);
		//	Now setup the help screen display
		htmlPane.setEditable(false);
		JScrollPane htmlView = new JScrollPane(htmlPane);
		//	margins
		htmlPane.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));

		//	Finally create the split pane entity that holds the
		//	tree view and the html view
		JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT);
		splitPane.setTopComponent(treeView);
		splitPane.setBottomComponent(htmlView);
		htmlView.setMinimumSize(new Dimension(100, 50));
		treeView.setMinimumSize(new Dimension(100, 50));
		splitPane.setDividerLocation(100);
		splitPane.setPreferredSize(new Dimension(500, 300));
		mainPanel.add(splitPane, BorderLayout.CENTER);

		//	A second row is just for the buttons at the bottom of the
		//	screen to enable navigation
		JPanel bottomPanel = new JPanel();
		mainPanel.add(bottomPanel, BorderLayout.SOUTH);
		bottomPanel.setLayout(new BoxLayout(bottomPanel, BoxLayout.X_AXIS));
		bottomPanel.setBorder(BorderFactory.createEmptyBorder(5,5,5,5));
		bottomPanel.add(Box.createHorizontalGlue());
		JButton done = new JButton("Exit");
		bottomPanel.add(done);
		done.addMouseListener(new MouseAdapter()
		{
			public void mouseClicked(MouseEvent e)
			{
				doneButtonClicked();
			}
		});
	}




	public void menuSelected()
	{
		//	Disable usage of this menu while the dialog is displayed
		menu.setEnabled(false);
		
		//	Display the window
		setVisible(true);
	}




	/**
	 * 	GUI manipulation
	 * ===================
	 */
	private void createNodes(DefaultMutableTreeNode	rootNode)
	{
		try
		{
			String line;
			// The index is read as groups: a "NODE <category>" line, then pairs of a title line
			// and a help file name relative to helpPath. Lines starting with "//" and blank lines
			// are skipped, and a new NODE line is accepted only right after a file name line or as
			// the first entry.
			BufferedReader input = new BufferedReader(Config.getResourceAsReader(helpPath+ "index"));
			line = null;
			String title = null;
			boolean expectTitle = true;
			boolean expectBook = false;
			boolean addBook = false;
			DefaultMutableTreeNode category = null;

			while((line = input.readLine()) != null)
			{
				line = line.trim();
				//	ignore comments and blank lines
				if (line.startsWith("//") || line.equals(""))
					continue;

				//	The line can be a title line or a leaf line
				if (line.startsWith("NODE"))
				{
					if (expectTitle == false)
					{
						showErrorDialog(this,
										"Invalid index file.\n\n" +
										"The index file used by the help system to generate help\n" +
										"screens is invalid. It holds a Node entry at an invalid\n" +
										"position.");
						doneButtonClicked();
					}

					//	Create a new category
					category = new DefaultMutableTreeNode(line.substring(4).trim());
					rootNode.add(category);
					expectTitle = false;
					expectBook = true;
					addBook = false;
					continue;
				}

				if (expectBook)
				{
					expectBook	= false;
					addBook		= true;
					title		= line;
					continue;
				}

				if (addBook)
				{
					addBook			= false;
					expectBook		= true;
					expectTitle		= true;
					
					// expectBook stays true so further title and file pairs join the same category
					// until the next NODE line.
					category.add(new DefaultMutableTreeNode(new BookInfo(title, line)));
				}
				else
				{
					showErrorDialog(this,
									"Invalid index file.\n\n" +
									"The index file used by the help system to generate help\n" +
									"screens is invalid. It holds an element entry without\n" +
									"an associated Node entry.");
					doneButtonClicked();
				}
			}

			input.close();
		}
		catch(Exception e)
		{
			showErrorDialog(this, "An exception occurred while reading the master\nhelp index file.");
			doneButtonClicked();
		}
	}




	/**
	 * 	Behavior of the buttons at the bottom of the menu
	 * ===================================================
	 */
	private void doneButtonClicked()
	{
		// Sends Exit and index errors through the same closing handler as the window's close
		// button, so the menu is re-enabled in every case.
		processWindowEvent(new WindowEvent(this,WindowEvent.WINDOW_CLOSING));
	}




	/**
	 * 	Utilities
	 * ============
	 */
	static void showErrorDialog(JDialog host, String errorMessage)
	{
		// The single "Ok" entry replaces the yes/no buttons, and the user's choice is not used.
		Object[] options = {"Ok"};
		JOptionPane.showOptionDialog(host, errorMessage, "Error",
									 JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE,
									 null, options, options[0]);
		return;
	}
}
