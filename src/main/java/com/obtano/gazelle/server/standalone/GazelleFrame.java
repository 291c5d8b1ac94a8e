package com.obtano.gazelle.server.standalone;

import com.obtano.gazelle.server.constant.StandAloneConstant;
import com.obtano.gazelle.server.locale.GazelleMessages;
import com.obtano.gazelle.shared.constant.SystemConstant;
import com.obtano.gazelle.shared.system.GazelleProperties;
import com.obtano.gazelle.shared.system.PartnerProperties;
import com.obtano.gazelle.shared.util.StringUtil;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Desktop;
import java.awt.Frame;
import java.awt.Insets;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.URI;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;

/**
 * GazelleFrame
 * <p>
 * Simple JFrame for managing standalone user interface.
 *
 */
public class GazelleFrame extends JFrame {
  private static final long serialVersionUID = 7769212686363418244L;
  
  private JButton launchBrowserButton;
  private JButton openLogButton;
  private JButton shutDownButton;
  private JButton viewStorageButton;
  private JButton copyNetworkURLToClipboard;
  private JTextArea messageText;
  
  private String accessURL;
  private String networkAccessURL;
  
  // Is the GazelleFrame valid?  Due to the non-GUI runtime,
  // we need to be able to check whether the actual GUI can load 
  // or not.  If not, this flag will be set to false.
  private boolean valid;
  
  private GazelleProperties gazelleProperties;
  private PartnerProperties partnerProperties;
  
  /**
   * GazelleFrame
   * <p>
   * Create new frame.
   * 
   * @param gazelleProperties
   * @param partnerProperties
   */
  public GazelleFrame(GazelleProperties gazelleProperties, PartnerProperties partnerProperties) {
    this.gazelleProperties = gazelleProperties;
    this.partnerProperties = partnerProperties;
    init();
  }
  
  /**
   * init
   * <p>
   * Initialize the JPanel.
   */
  private void init() {
    // Starts true so messages can be appended before setVisible runs. setVisible later confirms or
    // clears it.
    valid = true;
    setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
      
    setAlwaysOnTop(false);
    

    String version = "";
    
    if ( !SystemConstant.isOffline() ) {
      // For online mode
      version = GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleDesktop");
      version = StringUtil.getPartnerMessage(version, partnerProperties);
    } else {
      // For offline runtime mode
      version = GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleOffline");
      version = StringUtil.getPartnerMessage(version, partnerProperties);
    }
    
    // Title reads as "<message> - <long product name> v<version> (<build>)", e.g. "X - Name v1.2
    // (345)".
    setTitle(version + " - " + partnerProperties.getProductNameLong() + " v" + gazelleProperties.getVersion() + " (" +  gazelleProperties.getBuild() + ")");
    setResizable(false);
    
    // Replaces the EXIT_ON_CLOSE set at the top of init, so closing the window never ends the
    // process. The listener below only minimizes it, and the shut down button is the only exit
    // this frame offers.
    setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
    
    // Closing the window only minimizes it
    addWindowListener(new WindowAdapter() {
      @Override
      public void windowClosing(WindowEvent e) {
        setExtendedState(Frame.ICONIFIED);
      }
    });
    
    Container content = getContentPane();
    
    // Set background
    content.setBackground(Color.white);
    content.setLayout(new BorderLayout());
    
    // Create the top panel
    JPanel buttonPanel = new JPanel();
    
    // Create launch browser button
    launchBrowserButton = new JButton(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "launchBrowser"));
    
    // Disable the button until the server loads
    launchBrowserButton.setEnabled(false);
    
    // Stays disabled until completeLoad, so accessURL is set before the first click.
    launchBrowserButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // getDesktop is called before the support check. If the desktop API is unavailable, it
          // throws, and the catch shows the URL for manual entry. A null accessURL also ends up in
          // the catch through new URI.
          Desktop desktop = Desktop.getDesktop();
          
          if ( Desktop.isDesktopSupported() && desktop.isSupported(Desktop.Action.BROWSE) ) {
            URI uri = new URI(accessURL);
            desktop.browse(uri);
          } else {
            appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToLaunchWebBrowser"));
            JOptionPane.showMessageDialog(GazelleFrame.this, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "needToAccessManually"), partnerProperties) + accessURL);
          }
        } catch ( Exception e ) {
          appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToLaunchWebBrowser"));
          JOptionPane.showMessageDialog(GazelleFrame.this, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "needToAccessManually"), partnerProperties) + accessURL);
        }
      } 
    });
    
    buttonPanel.add(launchBrowserButton);
    
    // Create copy network access URL button
    copyNetworkURLToClipboard = new JButton(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "accessFromOtherComputers"));
    
    // Disable the button until the server loads
    copyNetworkURLToClipboard.setEnabled(false);
    
    copyNetworkURLToClipboard.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // Copy the network access url to the clipboard
          StringSelection ss = new StringSelection(networkAccessURL);
          // No clipboard owner is passed, so losing the clipboard contents is not reported.
          Toolkit.getDefaultToolkit().getSystemClipboard().setContents(ss, null);
          
          // Notify the user of this fact
          JOptionPane.showMessageDialog(GazelleFrame.this, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "networkAccess"), partnerProperties) + networkAccessURL);
        } catch ( Exception e ) {}
      } 
    });
    
    buttonPanel.add(copyNetworkURLToClipboard);
    
    // Create shut down button
    shutDownButton = new JButton(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "shutDown"));
    
    // Disable the button until the server loads
    shutDownButton.setEnabled(false);
    
    shutDownButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        try {
          // Confirm the shutdown first
          int confirm = JOptionPane.showConfirmDialog(GazelleFrame.this, StringUtil.getPartnerMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "willShutDownGazelle"), partnerProperties), GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "confirm"), JOptionPane.YES_NO_OPTION);
          if( confirm == JOptionPane.YES_OPTION ) {
            // The server's monitor listens on localhost at this port. Writing a line terminator
            // and closing requests the shutdown. Any failure here, including nothing listening, is
            // swallowed and the user sees no message.
            Socket s = new Socket(InetAddress.getByName("localhost"), StandAloneConstant.getMonitorPort());
          
            OutputStream out = s.getOutputStream();
            
            // Send a line terminator to the monitor port to request the shutdown
            out.write("\r\n".getBytes());
            out.flush();
            s.close();
          }
        } catch ( Exception e ) {}
      } 
    });
    
    buttonPanel.add(shutDownButton);
   
    
    // create other button panel
    JPanel button2Panel = new JPanel();
       
    // Create open log file button
    openLogButton = new JButton(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "viewLogs"));
    
    // Enable the log button
    openLogButton.setEnabled(true);
    
    openLogButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Relative path, resolved against the process working directory.
        String logPath = "war/war/logs/pos.log";
        
        try {
          Desktop desktop = Desktop.getDesktop();
          
          if ( Desktop.isDesktopSupported() ) {
            desktop.open(new File(logPath));
          } else {
            appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToOpenLog"));
          }
        } catch ( Exception e ) {
          appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToOpenLog"));
        }
      } 
    });
    
    button2Panel.add(openLogButton);
    

    
    // Create view storage button
    viewStorageButton = new JButton(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "viewStorage"));
    
    // Enable the storage button
    viewStorageButton.setEnabled(true);
    
    viewStorageButton.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent event) {
        // Default storage path
        String storagePath = "war/storage";
        
        // A non-empty appData replaces the default. For example, "C:/data" gives
        // "C:/data/storage"; null or "" keeps "war/storage".
        String appData = GazelleStandAlone.getAppData();
        
        // If an appData path exists, use it as the
        // application data path
        if ( appData != null && !appData.isEmpty() ) {
          storagePath = appData + "/storage";
        }
        
        try {
          // If the path doesn't exist, create it
          File dir = new File(storagePath);
          
          if ( !dir.exists() ) {
            // The result of mkdirs is ignored. If the directory still does not exist, desktop.open
            // throws and the catch reports unableToViewStorage.
            dir.mkdirs();
          }
          
          // Attempt to open the directory
          Desktop desktop = Desktop.getDesktop();
          
          if ( Desktop.isDesktopSupported() ) {
            desktop.open(dir);
          } else {
            appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToViewStorage"));
          }
        } catch ( Exception e ) {
          appendMessage(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "unableToViewStorage"));
        }
      } 
    });
    
    button2Panel.add(viewStorageButton);

    
    // Add panels
    content.add(BorderLayout.NORTH, buttonPanel);
    content.add(BorderLayout.SOUTH, button2Panel);
    
    // Create the center panel (message panel)
    messageText = new JTextArea(5, 50);
    messageText.setEditable(false);
    messageText.setMargin(new Insets(10, 10, 10, 10));
    
    content.add(BorderLayout.CENTER, messageText);
  }
  
  /**
   * appendMessage
   * <p>
   * Adds a message to the GazelleFrame.
   * 
   * @param message
   */
  public void appendMessage(String message) {
    // Only append when the frame is valid
    if ( valid ) {
      // messageText exists only once init has finished, so calls during construction would fail.
      // The valid flag guards against a frame that never displayed.
      messageText.append(message + "\n");
    }
  }
  
  /**
   * completeLoad
   * <p>
   * Handles the completion of the web server load.
   * 
   * @param accessURL
   * @param networkAccessURL
   */
  public void completeLoad(String accessURL, String networkAccessURL) {
    // Only set access URLs when the frame is valid
    if ( valid ) {
      this.accessURL = accessURL;
      this.networkAccessURL = networkAccessURL;
      
      // Enable the copy network access button if the network access URL
      // exists and is not a loopback address.
      if ( (networkAccessURL != null) && !networkAccessURL.isEmpty() && !networkAccessURL.startsWith("127") ) {
        copyNetworkURLToClipboard.setEnabled(true);
      }
      
      // Enabled even when no network URL is available. Both depend only on the frame being valid.
      launchBrowserButton.setEnabled(true);
      shutDownButton.setEnabled(true);
    }
  }
  
  @Override
  public void setVisible(boolean show) {
    // The argument is not used: every call packs, centres and shows the frame. If that throws (for
    // example in a runtime without a display), valid becomes false, and appendMessage and
    // completeLoad then do nothing.
    try {
      // Packing first gives the frame its size, which setLocationRelativeTo(null) needs to centre
      // it on the screen.
      super.pack();
      super.setLocationRelativeTo(null);
      super.setVisible(true);
      valid = true;
    } catch ( Exception e ) {
      valid = false; 
      
      // Output a console message
      System.out.println(GazelleMessages.getInstance().getStandaloneMessage(gazelleProperties.getLocale(), "gazelleframeInvalid"));
    }
  }
}
