/*
 * Starts the desktop program from its command-line arguments. Version and help requests print text
 * and exit; otherwise it resolves the program and working directories, shows a splash progress
 * window and sets platform-dependent tray, scripting and look-and-feel flags. It then loads stored
 * options, migrating an older data file if needed, applies resource and command-line options last,
 * and opens the main window. All steps fill the single Settings object held by the Application, so
 * directories must be known before prepare and the option load. An exception in the main sequence
 * closes the splash and shows an error dialog.
 */
package de.mm3;

import com.jgoodies.looks.plastic.PlasticLookAndFeel;

import de.mm3.webassistant.gui.MacOS;
import de.mm3.webassistant.gui.TrayMenuMac;

import java.awt.Toolkit;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.net.URLDecoder;
import java.security.Security;
import java.util.Properties;

import javax.swing.JOptionPane;
import javax.swing.UIManager;

import unnamed.Application;
import unnamed.Arguments;
import unnamed.CommandLineArguments;
import unnamed.LegacyConverter;
import unnamed.MainWindow;
import unnamed.OptionStore;
import unnamed.Platform;
import unnamed.ProgressView;
import unnamed.Settings;
import unnamed.SplashWindow;
import unnamed.Usage;

public class ProxyOfflineBrowser {

  public static void main( String[] args ) { new ProxyOfflineBrowser( args ); }

  public ProxyOfflineBrowser( String[] args ) {

    Arguments pp = new CommandLineArguments( args );

    if ( pp.has( "version" ) ) {

      System.out.println( "MM3-WebAssistant - Proxy Offline Browser - 2017/431" );
      // Exits before any setup, with the same status as the help branch.
      System.exit( 0x82 );

    }
    else if ( pp.has( "h" ) || pp.has( "?" ) || pp.has( "help" ) ) {

      System.out.println( "java -jar MM3-WebAssistant.jar [options]\r\n" );
      System.out.println( Usage.text( false ) );

      boolean de = false;

      try {

        // Only picks the site suffix for the help text; wrapped because reading a system property
        // may throw a SecurityException.
        de = "de".equals( System.getProperty( "user.language" ) );
      }
      catch ( Exception ignore ) { }

      System.out.println(
        ( new StringBuilder( "\r\n\r\n" ) ).
          append( "URL: http://www.proxybrowser." ).append( de ? "de" : "info" ).append( ".example" ).
          append( "\r\n" ).
          append( "URL: http://www.toolsite." ).append( de ? "de" : "com" ).append( ".example" ).toString() );

      System.exit( 0x82 );

    }

    // The default comes from the jar location; the value is consumed and removed below, so it
    // never reaches the option handling.
    if ( ! pp.has( "path" ) ) pp.set( "path", findJarDirectory() );

    // Set before anything uses cryptography; the policy is read when JCE is first initialised.
    Security.setProperty( "crypto.policy", "unlimited" );

    Application ac = new Application();

    try {

      StringBuilder sb = new StringBuilder( 100 );
      Properties p = System.getProperties();

      if ( p != null ) {

        try {

          String s = (String) p.get( "os.name" );

          if ( s == null || s.trim().length() == 0 ) s = (String) p.get( "os.arch" );
          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable t ) {

          sb.append( "os" );
        }

        sb.append( ": " );

        try {

          String s = (String) p.get( "os.version" );

          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable t ) {

          sb.append( "version" );
        }

        try {

          String s = (String) p.get( "sun.os.patch.level" );

          if ( s != null ) sb.append( ' ' ).append( s.trim() );
        }
        catch ( Throwable ignore ) { }

        sb.append( ": " );

        try {

          String s = (String) p.get( "user.country" );

          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable ignore ) { }

        try {

          String s = (String) p.get( "user.language" );

          if ( s != null ) sb.append( ' ' ).append( s.trim() );
        }
        catch ( Throwable ignore ) { }

        sb.append( ": " );

        try {

          String s = (String) p.get( "java.vm.name" );

          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable t ) {

          sb.append( "vm" );
        }

        sb.append( ": " );

        try {

          String s = (String) p.get( "java.vm.vendor" );

          if ( s == null || s.trim().length() == 0 ) s = (String) p.get( "java.vendor" );
          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable t ) {

          sb.append( "vendor" );
        }

        sb.append( ": " );

        try {

          String s = (String) p.get( "java.version" );

          if ( s != null ) sb.append( s.trim() );
        }
        catch ( Throwable t ) {

          sb.append( "version" );
        }

        sb.append( ": " );
      }
    }
    catch ( Throwable ignore ) { }

    ProgressView w = new SplashWindow();

    ( (Window) w ).setVisible( true );

    // From here on every ac.settings assignment changes the shared Settings.current instance.
    ac.settings = Settings.current;

    w.step();

    ac.attach( w );

    if ( ! ac.settings.plainMode ) Toolkit.getDefaultToolkit().setDynamicLayout( true );

    try {

      if ( Platform.isMac ) {

        try {

          TrayMenuMac.install();

          // Runs only if the tray install did not throw; on failure trayEnabled keeps whatever
          // Settings already held.
          ac.settings.trayEnabled = ! ac.settings.plainMode;
        }
        catch ( Throwable ignore ) { }

        try {

          // Scripting counts as available only if the javax.script API can be loaded.
          Class.forName( "javax.script.ScriptEngine" );

          ac.settings.scriptingAvailable = true;
        }
        catch ( Throwable t ) { }

        try {

          if ( ! ac.settings.plainMode ) MacOS.mac();
        }
        catch ( Throwable ignore ) { }
      }
      else {

        // Other platforms enable tray and scripting without probing; plain mode then turns the
        // tray off again and skips the Plastic look.
        ac.settings.trayEnabled = true;
        ac.settings.scriptingAvailable = true;

        if ( Platform.isWindows ) ac.settings.trayEnabled = true;

        if ( ac.settings.plainMode )

          ac.settings.trayEnabled = false;

        else {

          try {

            UIManager.setLookAndFeel( new PlasticLookAndFeel() );
          }
          catch ( Throwable t ) { }
        }
      }
    }
    catch ( Throwable t ) { }

    try {

      String s = pp.get( "path", null );

      pp.remove( "path" );

      try {

        // Decoding is tried only when the raw path does not exist, e.g. "My%20Dir" becomes "My
        // Dir" and is kept only if that exists; findJarDirectory builds the path from a URL
        // without decoding it.
        if ( ! ( new File( s ) ).exists() ) {

          // Der Pfad kann URL-kodiert uebergeben worden sein.

          String sTmp = URLDecoder.decode( s, "UTF-8" );

          if ( ( new File( sTmp ) ).exists() ) s = sTmp;
        }
      }
      catch (Exception ignore) {
      }

      int i;

      // Adds a trailing separator, e.g. "/opt/app" becomes "/opt/app/"; an empty path throws here
      // and ends in the error dialog.
      if ( ( i = s.charAt( s.length() - 1 ) ) != '/' && i != '\\' && i != File.separatorChar ) {

        s = ( new StringBuilder( s.length() + 1 ) ).append( s ).append( File.separatorChar ).toString();
      }

      ac.settings.programDir = new File( s );

      // A missing or blank workdir, or one that cannot be canonicalised, falls back to the program
      // directory.
      if ( ( s = pp.get( "workdir", null ) ) != null && ! ( s = s.trim() ).isEmpty() ) {

        pp.remove( "workdir" );

        try { ac.settings.workDir = ( new File( s ) ).getCanonicalFile().getAbsoluteFile(); }
        catch ( IOException e ) { ac.settings.workDir = ac.settings.programDir.getAbsoluteFile(); }
      }
      else {

        ac.settings.workDir = ac.settings.programDir.getAbsoluteFile();
      }

      ac.settings.cacheArchiveDir = new File( ac.settings.workDir, ( new StringBuilder( "CacheArchive" ) ).append( File.separatorChar ).toString() );

      w.step();

      // Runs only after programDir, workDir and cacheArchiveDir are set.
      ac.prepare();

      boolean b;

      try {

        // Pruefen, ob das Dateisystem Gross-/Kleinschreibung unterscheidet

        File d = new File( ac.settings.workDir, "config/surfSet/" );

        // Creates the mixed-case directory and compares its canonical path with the lower-case
        // spelling; if the two differ the file system is treated as case-sensitive.
        d.mkdirs();

        File d1 = new File( ac.settings.workDir, "config/surfset/" );
        b = ! d.getCanonicalPath().equals( d1.getCanonicalPath() );

        // Confirms the finding by creating and deleting the lower-case directory; only an
        // exception clears the flag, while a false mkdirs leaves it set.
        if ( b && ! d1.exists() ) {

          try {

            if ( d1.mkdirs() ) {

              try { d1.delete(); }
              catch ( Exception ignore ) { }
            }
          }
          catch ( Exception e ) {

            b = false;
          }
        }
      }
      catch ( Exception e ) {

        b = false;
      }

      ac.settings.caseSensitiveFiles = b;

      w.step();

      OptionStore prof = new OptionStore();
      Settings pOri = ac.settings;
      // load returns the stored format version, or -1 when no profile is found.
      int vProfile = prof.load( OptionStore.configDir, OptionStore.FILE, OptionStore.HEADER, OptionStore.VERSION, pOri );

      // Falls back to the older data file, read as version 5 without target settings; if found, it
      // is saved in the current format and the old file is deleted.
      if ( vProfile == -1 && ( vProfile = prof.load( OptionStore.configDir, "MM3-WebAssistant.dat", "MM3-WebAssistant Dat", 5, null ) ) != -1 ) {

        prof.save( pOri );
        ( new File( OptionStore.configDir, "MM3-WebAssistant.dat" ) ).delete();
      }

      w.step();

      // Also applies when no profile exists (-1), but only if loading produced legacy data.
      if ( vProfile < 5 && prof.legacyData != null ) new LegacyConverter().convert( prof.legacyData );

      w.step();

      if ( ( s = pp.get( "resource", null ) ) != null ) {

        pp.remove( "resource" );
        prof.loadResource( s, ac.settings );
      }

      w.step();

      // Only arguments not removed above remain, so they are applied after the stored and resource
      // options.
      if ( ! pp.isEmpty() ) prof.apply( pp, ac.settings );

      w.step();

      // initialize must precede start, which receives the splash and the remaining arguments.
      ac.initialize();
      ac.start( w, pp );
      w.step();

      try {

        // DNS-Aufloesungen dauerhaft cachen, fehlgeschlagene nicht

        System.setProperty( "networkaddress.cache.ttl" , "-1" );
        System.setProperty( "sun.net.inetaddr.ttl" , "-1" );
        System.setProperty( "networkaddress.cache.negative.ttl" , "0" );
        System.setProperty( "sun.net.inetaddr.negative.ttl" , "0" );
      }
      catch ( Exception ignore ) {
      }

      if ( Platform.refreshOnStart ) w.refresh();

      new MainWindow( w, pp );
    }
    catch ( Exception e ) {

      // The splash is closed before the dialog so that it does not cover the message.
      w.close();
      JOptionPane.showMessageDialog( null, e.toString(), "MM3-WebAssistant", JOptionPane.ERROR_MESSAGE );
      return;
    }
  }

  /**
   * Ermittelt das Verzeichnis, in dem die JAR-Datei abgelegt ist.
   *
   * @return Ermitteltes Verzeichnis. Ist absolut (wenn moeglich kanonisch) sowie mit einem End-Separator versehen.
   */

  private String findJarDirectory() {

    // Falls back to the current directory, canonical if possible, when the class is not loaded
    // from a jar.
    File f = new File( "" );
    String s = f.getAbsolutePath();

    try { s = f.getCanonicalPath(); }
    catch ( Exception ignore ) { }

    String sSub = "/mm3/WebAssistant.class";
    URL u = getClass().getResource( sSub );

    // For a jar URL the path looks like "file:/opt/app/x.jar!/mm3/WebAssistant.class"; the '!'
    // sits at length minus (1 + sSub length), and cutting after the last '/' before it leaves
    // "file:/opt/app/".
    if ( u != null && "jar".equals( u.getProtocol() ) ) {

      s = u.getPath();

      if ( s.endsWith( '!' + sSub ) ) {

        int pos = s.length() - ( 1 + sSub.length() );

        if ( pos > 0 ) {

          if ( ( pos = s.lastIndexOf( '/', pos ) ) > 0 ) s = s.substring( 0, pos + 1 );
        }
      }

      // If the stripped string is not a valid URL, u stays the jar URL, fails the file check and s
      // keeps the stripped text.
      try { u = new URL( s ); }
      catch ( Exception ignore ) { }

      if ( "file".equals( u.getProtocol() ) ) {

        if ( ( s = u.getPath() ).endsWith( sSub ) ) s = s.substring( 0, s.length() - sSub.length() );
      }
    }

    try {

      // The path is not URL-decoded here, so escaped characters survive; the constructor retries
      // with a decoded path.
      s = ( new File( s ) ).getCanonicalPath();
    }
    catch ( Exception e ) {

      s = ( new File( s ) ).getAbsolutePath();
    }

    int i;

    if ( ( i = s.charAt( s.length() - 1 ) ) != '/' && i != '\\' && i != File.separatorChar ) {

      s = ( new StringBuilder( s.length() + 1 ) ).append( s ).append( File.separatorChar ).toString();
    }

    return s;
  }
}

// EOF
