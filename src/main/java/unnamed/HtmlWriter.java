/*
 * Builds the HTML pages and CSS stylesheets that the program serves itself, such as error,
 * offline, filter, secure-connection, intro, contact, validator, main, result, proxy-setup,
 * message and history pages. Most pages are built in a StringBuilder in the same order. First
 * comes a fixed XHTML doctype with no-cache meta tags. Then appendHeader writes the title,
 * stylesheet links and an open headline table, and appendHeaderAndOpenContent closes that table
 * and opens the content div. The page body follows, the caller closes the content div, and
 * appendFooter writes the footbar and the closing body and html tags. The style getters return
 * stylesheet text, most of them starting from appendBaseStyle, and several read the font size from
 * the shared config instance.
 */
package unnamed;

import java.text.FieldPosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.StringTokenizer;

final public class HtmlWriter
{
	/**
	 * Read from Settings.current once, when the class is initialized. Every method takes host,
	 * font size, URLs, contact data and version text from this one instance, so assigning a new
	 * object to Settings.current later is not seen here.
	 */
	private final static Settings config=Settings.current;

	/**
	 * Writes the rules that most stylesheets share: root font size, body margins and font stack,
	 * zeroed margins on p, img and form, and plain table cells. fontSize is copied verbatim into
	 * the body rule, so it must already carry its CSS unit, such as ".8em" or "12px".
	 */
	private static void appendBaseStyle(final StringBuilder out,final String fontSize)
	{
		out.append("html { font-size:100.01%;}\n"
			+"body{margin:0px; padding:0px;font-size:").append(fontSize).append("; ");
		// Line height is only pinned for relative sizes. ".8em" gets "line-height:1.5em;", while
		// "12px" ends in "px" and gets no line-height at all.
		if(fontSize.endsWith("em")) out.append("line-height:1.5em;");
		out.append("font-family:Verdana,'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,sans-serif;}\n"
			+"p   {margin:0px; padding:0px;}\n"
			+"img {border:0px;}\n"
			+"form{margin:0px; padding:0px;}\na{text-decoration:none;}\n"
			//table, tr, th, td
			+"table, tr, th, td {margin:0px;padding:0px;vertical-align:middle;white-space:nowrap;border:none 0px #000;font-style:normal;font-weight:normal;}\n");
	}

	/**
	 * Unlike the get*Style methods, this appends to the caller's buffer and returns nothing. It
	 * writes the .8em base, then link colours, the headline bar, the content block with its lists,
	 * code-colour classes (i.doc, i.css, i.com, i.script, i.error) and strike-through s.s/u.s
	 * rules, and finally the footbar.
	 */
	final public static void appendStyles(final StringBuilder out)
	{
		appendBaseStyle(out,".8em");
		out.append("a:link    {color:#900;}\n"
			+"a:visited {color:#720;}\n"
			+"a:hover   {color:#000;}\n"
			+"a:active  {color:#900;}\n"
			+"table{margin:0px; padding:0px; text-align:left; vertical-align:top;}\n"
			+"tr   {margin:0px; padding:0px; text-align:left; vertical-align:top;}\n"
			+"th   {margin:0px; padding:5px 10px 5px 0px; text-align:left; vertical-align:top;}\n"
			+"td   {margin:0px; padding:5px 10px 5px 0px; text-align:left; vertical-align:top;}\n"
			+"td.backgroundRed  {margin:0px; padding:0px; text-align:left; vertical-align:top;}\n"
			+"\n"
			+"#headline   {margin:0px; padding:0px; white-space:nowrap; color:#fff; background:#900;}\n"
			+"#headline td{margin:0px; padding:0px; white-space:nowrap; vertical-align:middle; width:100%;}\n"
			+"#headline h1{margin:0px; padding:0.8em 0px 0.8em 1em; font-size:1.4em; vertical-align:middle;"
			+" color:#fff;}\n"
			+"#headline h2{margin:0px; padding:0.5em 0px 0.5em 1em; font-size:1em; color:#aaa;}\n"
			+"#headline a {margin:0px; padding:0px; text-decoration:none; color:#fff;}\n"
			+"#logoScreen {display:inline;}\n"
			+"#logoPrint  {display:none;}\n"
			+"\n"
			+"#content {margin:0px; padding:2em 2em 0px 3em; background:#fff;}\n"
			+"#content h1 {margin:0px; padding:1em 0px 0.5em 0px; font-size:1.4em; font-weight:bold;}\n"
			+"#content h2 {margin:0px; padding:1em 0px 0.5em 0px; font-size:1.2em; font-weight:bold;}\n"
			+"#content h3 {margin:0px; padding:1em 0px 0.5em 0px; font-size:1em;   font-weight:bold;}\n"
			+"#content div  {margin:0px; padding:0px 0px 0px 30px;}\n"
			+"#content p         {margin:0px; padding:0px 0px 1em 0px;}\n"
			+"#content ol        {margin:0px; padding:0px 0px 1em 1.9em;}\n"
			+"#content ul        {margin:0px; padding:0px 0px 1em 1.3em; list-style-type:square;}\n"
			+"#content ul.circle {margin:0px; padding:0px 0px 1em 1.3em; list-style-type:circle;}\n"
			+"#content li        {margin:0px; padding:0px 0px 0.2em 0px;}\n"
			+"#content dt {margin:0px; padding:0px;}\n"
			+"#content dd {margin:0px; padding:0px 0px 1em 2em;}\n"
			+"#content dd ul ul.circle {margin:0px; padding:0px 0px 0px 1em;}\n"
			+"#content div.img     {margin:0px; padding:2em 0px 3em 0px; text-align:center;}\n"
			+"#content div.imgZoom {margin:0px; padding:2em 0px 3em 0px; text-align:center;}\n"
			+".top td       {margin:0px; padding:0px 2em 0px 0px;}\n"
			+".top div.div2 {margin:0px; padding:0px;}\n"
			+".top div.div3 {margin:0px; padding:0px;}\n"
			+".top ul       {margin:0px; padding:0px; list-style-type:square; font:0.9em/1.6em;}\n"
			+".top li       {margin:0px; padding:0px;}\n"
			+"#content address {margin:0px; padding:0px 0px 1em 0px; font-style:normal}\n"
			+"#content td.right {text-align:right; vertical-align:top; white-space:nowrap;}\n"
			+"#content ul a {color:#00f;text-decoration:none;}\n"
			+"#content ul a:visited {color:#7f007f;}\n"
			+"#content ul a:hover {color:#000;}\n"
			+"#content th {text-align:right;font-weight:normal; }\n"
			+"#content s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none;}\n"
			+"#content u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none;}\n"
			+"#content s.s{text-decoration:line-through;}\n"
			+"#content u.s{text-decoration:line-through;}\n"
			+"#content ul table {border-collapse:collapse;}\n"
			+"#content ul th ,#content ul td   {padding:0px 10px 0px 0px;border:0px;}\n"
			+"#content pre      {margin:0px;padding:0px; border-width:0px;font-size:1.3em;line-height:1.5em;}\n"
			+"#content i {font-style:normal;font-weight:normal;}\n"
			+"#content i.doc {color:#55f;}\n"
			+"#content i.css {color:#f40;}\n"
			+"#content i.com {color:#055;}\n"
			+"#content i.script {color:#a40;}\n"
			+"#content i.error {color:#f00;}\n");
		// The same footbar block is also written in getConfigStyle, getDirectoryStyle,
		// getInfobarStyle, getTestStyle, getPageStyle and getStatisticStyle. Changing the footer's
		// look means editing every copy, because appendFooter's markup (classes b, c, m) depends
		// on these rules.
		out.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n");
	}

	/** The print stylesheet (2.css): the print logo instead of the screen logo. */
	final public static String getPrintStyle()
	{
		// Only the two logo display rules are swapped. appendSiteStyle links this sheet with
		// media='print' next to the screen sheet, so every other screen rule still applies when
		// printing.
		return "#logoScreen {display:none;}\n"
			+"#logoPrint  {display:inline;}\n";
	}

	/**
	 * Stylesheet with a fixed .8em base. Besides the usual headline, content and footbar rules it
	 * adds the grey #s panel, label alignment, bordered table.box grids with hover highlighting,
	 * and the #config block.
	 */
	final public static String getConfigStyle()
	{
		// 2500 is only the initial capacity, and the builder grows if the rules are longer.
		final StringBuilder out=new StringBuilder(2500);
		appendBaseStyle(out,".8em");
		out.append("\n#headline   {margin:0px; padding:0px; white-space:nowrap; color:#fff; background:#900;}\n"
			+"#headline td{margin:0px; padding:0px; white-space:nowrap; vertical-align:middle; width:100%;}\n"
			+"#headline h1{margin:0px; padding:0.8em 0px 0.8em 1em; font-size:1.4em; vertical-align:middle; color:#fff;}\n"
			+"#headline h2{margin:0px; padding:0.5em 0px 0.5em 1em; font-size:1em; color:#aaa;}\n"
			+"#headline a {margin:0px; padding:0px; text-decoration:none; color:#fff;}\n"
			+"#logoScreen {display:inline;}\n"
			+"#logoPrint  {display:none;}\n"
			+"#s {background-color:#efefef;}\n"
			+"#s td {margin:0px; padding:2em 2em 2em 3em; }\n"
			+"#s h1{margin:0px 0px .3em 0px; padding:0px;font-size:1.4em;}\n"
			+"#s div{margin:0px 0px 0px 2em; padding:0px;}\n"
			+"#content {margin:0px; padding:2em 2em 0px 3em; background:#fff;}\n"
			+"#content div{margin:0px 0px 2em 2em; padding:0px;}\n"
			+"#content h1{margin:0px 0px .3em 0px; padding:0px;font-size:1.4em}\n"
			+"#content h2{margin:1em 0px .2em 0px; padding:0px;font-size:1.2em}\n"
			+"#content .top th {vertical-align:top;}\n"
			+"#content label{margin:0px; padding:0px;vertical-align:top;}\n"
			+"#content th{text-align:right; }\n"
			+"#content table.box    {margin:0px 0px 1em 0px; padding:0px;border-collapse:collapse;border:solid 1px #000;}\n"
			+"#content table.box thead th {padding:5px;text-align:center;font-weight:bold;"
			+"background-color:#C0C0C0;border-style:solid;border-width:0px 1px;}\n"
			+"#content table.box tr:hover  {background:#eee;}\n"
			+"#content table.box th {padding:1px 5px;text-align:center;vertical-align:middle;"
			+"font-weight:normal;border-style:solid;border-width:0px 1px;}\n"
			+"#content table.box td{padding:1px 5px;text-align:left;vertical-align:middle;"
			+"border-style:solid;border-width:0px 1px;}\n"
			+"#config {margin:0px; padding:2em 2em 0px 3em; background:#fff;}\n"
			+"#config th{padding:.5em;text-align:left;font-weight:bold;}\n"
			+"#config td{padding:.5em;text-align:left;}\n");
		out.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n"
			+"\n");
		return out.toString();
	}

	/**
	 * Stylesheet whose base size comes from config.fontSize in pixels rather than em. It carries
	 * the #dir, #line, #file and #info tables, the .a/.u/.c/.l/.e colour classes and the pre/i
	 * rules used for listings.
	 */
	final public static String getDirectoryStyle()
	{
		final StringBuilder out=new StringBuilder(2500);
		// With config.fontSize 12 the size is "12px". Because that does not end in "em",
		// appendBaseStyle adds no line-height rule.
		appendBaseStyle(out,Integer.toString(config.fontSize)+"px");
		out.append("\n#headline   {margin:0px; padding:0px; white-space:nowrap; color:#fff; background:#900;}\n"
			+"#headline td{margin:0px; padding:0px; white-space:nowrap; vertical-align:middle; width:100%;}\n"
			+"#headline h1{margin:0px; padding:0.8em 0px 0.8em 1em; font-size:1.4em; vertical-align:middle;"
			+" color:#fff;}\n"
			+"#headline a {margin:0px; padding:0px; text-decoration:none; color:#fff;}\n"
			+"#logoScreen {display:inline;}\n"
			+"#logoPrint  {display:none;}\n"
			+"\n"
			+"#content {margin:0px; padding:2em 2em 0px 1em; background:#fff;}\n"
			+"#content td{white-space:nowrap;}\n"
			+"#content tr:hover{background:#eee;}\n"
			+"#content a       {color:#00f;}\n"
			+"#content a:hover {color:#000;text-decoration:underline;}\n"
			+"#content th img       {margin:0px 5px;}\n"
			+"#content th a:link    {color:#5A7394;}\n"
			+"#content th a:visited {color:#5A7394;}\n"
			+"#content th a:active  {color:#000;}\n"
			+"#content th a:hover   {color:#000;}\n"
			+"#dir {margin:0px 0px 2em 0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#content tr{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#dir td{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#content th{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#dir th a   {vertical-align:middle;font-family:Verdana,"
			+"'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,"
			+"sans-serif;}\n"
			+"#dir th img {margin:0px 5px;}\n"
			+"#dir td a   {margin:0px 5px 0px 0px;}\n"
			+"#content th {text-align:right;font-family:monospace;}\n"
			+"#info {margin:0px 0px 2em 0px;}\n"
			+"#info caption{color:#f00;}\n"
			+"#info th{padding:0px 5px;font-weight:bold;font-family:Verdana,"
			+"'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,"
			+"sans-serif;}\n"
			+"#info .error td {color:#f00;}\n"
			+"#line {margin:0px 0px 2em 0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#line td{margin:0px;padding:0px 5px; vertical-align:middle;white-space:nowrap;}\n"
			+"#file {margin:0px; padding:0px; vertical-align:middle;   white-space:nowrap;}\n"
			+"#file td{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#file th img {margin:0px 5px 0px 0px;}\n"
			+"#file td a   {margin:0px 5px 0px 0px;}\n"
			+"#content p b {color:#f00;}\n"
			+"#content p a.l {color:#1fb53b;cursor:crosshair;}\n"
			+"#content p a:hover {color:#f00;}\n"
			+"#content h1   {margin:0px 0px 1em 0px; padding:0px;font-size:1.4em;font-weight:bold;}\n"
			+"#content div  {margin:0px; padding:0px 0px 0px 30px;}\n"
			+"#content ul a {color:#900;}\n"
			+"#content ul{margin:-.5em 0px 1em 0px;padding:0px;list-style-type:square;}\n"
			+"#content li{margin:0px;padding:0px;}\n"
			+"#content .a{margin:0px;padding:0px;white-space:nowrap;color:#900;}\n"
			+"#content .u{margin:0px;padding:0px;white-space:nowrap;color:#49B53B;}\n"
			+"#content .c{margin:0px;padding:0px;white-space:nowrap;color:#5A7394;}\n"
			+"#content .l{margin:0px;padding:0px;white-space:nowrap;color:#000;}\n"
			+"#content .e{margin:0px;padding:0px;white-space:nowrap;color:#f00;}\n"
			+"#content i {color:#000;font-style:normal;}\n"
			+"#content div.b{margin:0px 0px 0px 20px; padding:0px;}\n"
			+"#content p{margin:0px;}\n"
			+"#content p i {color:#f06000;font-style:normal;}\n"
			+"#content pre {margin:0px 0px 1em 0px;color:#008000;"
			+"font-family:Verdana,'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L',"
			+"'Nimbus sans L',Helmet,sans-serif;}\n"
			+"#content pre i {color:#000;font-style:normal;white-space:pre;font-family:monospace;}\n"
			+"#content pre a:link{color:#6f6f6f}\n"
			+"#content s{font-style:normal;font-weight:normal;text-decoration:none;color:#36c;}\n"
			+"#content u{font-style:normal;font-weight:normal;text-decoration:none;color:#6f6f6f;}\n"
			+"#content s.s{text-decoration:line-through;}\n"
			+"#content u.s{text-decoration:line-through;}\n"
			+"dfn {font-style:normal;font-size:smaller;}\n");
		out.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n");
		return out.toString();
	}

	/**
	 * Stylesheet at .8em with headline, content, an #infobar block that changes background on
	 * hover, and .private rules that grey out elements carrying class 'private'.
	 */
	final public static String getInfobarStyle()
	{
		final StringBuilder out=new StringBuilder(2500);
		// Same .8em base as getConfigStyle and getTestStyle, so those pages scale with the browser
		// font setting, unlike the pixel-based sheets.
		appendBaseStyle(out,".8em");
		out.append("a:link    {color:#900;}\n"
			+"a:visited {color:#720;}\n"
			+"a:hover   {color:#000;}\n"
			+"a:active  {color:#900;}\n"
			+"\n"
			+"#headline   {margin:0px; padding:0px; white-space:nowrap; color:#fff; background:#900;}\n"
			+"#headline td{margin:0px; padding:0px; white-space:nowrap; vertical-align:middle; width:100%;}\n"
			+"#headline h1{margin:0px; padding:0.8em 0px 0.8em 1em; font-size:1.4em; vertical-align:middle;"
			+" color:#fff;}\n"
			+"#headline h2{margin:0px; padding:0.5em 0px 0.5em 1em; font-size:1em; color:#aaa;}\n"
			+"#headline a {margin:0px; padding:0px; text-decoration:none; color:#fff;}\n"
			+"#logoScreen {display:inline;}\n"
			+"#logoPrint  {display:none;}\n"
			+"#content {margin:0px; padding:2em 2em 0px 3em; background:#fff;}\n"
			+"#content h1 {margin:0px; padding:1em 0px 0.5em 0px; font-size:1.4em; font-weight:bold;}\n"
			+"#content h2 {margin:0px; padding:1em 0px 0.5em 0px; font-size:1.2em; font-weight:bold;}\n"
			+"#content div  {margin:0px; padding:0px 0px 0px 3em;}\n"
			+"#content a:hover {text-decoration:underline;}\n"
			+"#content p {margin:0px; padding:0px 0px 2em 0px;}\n"
			+"#content span {margin:0px; padding:0px;}\n"
			+"#content h1 a {color:#000; padding:1px 5px;border:solid 1px #900; }\n"
			+"#content ul {margin:0px; padding:0px 0px 1em 1.3em; list-style-type:square;}\n"
			+"#content li {margin:0px; padding:0px 0px 0.2em 0px;}\n"
			+"#content dfn {font-style:normal; font-weight:normal; color:#666;}\n"
			+"#content strong {font-style:normal; font-weight:bold; color:#5A7394;}\n"
			+"#content iframe {margin:0px; padding:0px; border:1px solid #000;}\n"
			+"#content h1.private a {border-color:#ccc;}\n"
			+"#content .private, \n"
			+"#content .private a, \n"
			+"#content .private dfn  {color:#aaa;}\n"
			+"#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block;}\n"
			+"#infobar:hover{background:#f07746;text-decoration:none;}\n"
			+"#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap;}\n");
		out.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n"
			+"\n");
		return out.toString();
	}

	/**
	 * Similar to getInfobarStyle but with its own list nesting (circle bullets for inner lists),
	 * underlined a.test links and a padded #infobar. The two #infobar rules add up, because later
	 * declarations in a sheet extend earlier ones for the same selector.
	 */
	final public static String getTestStyle()
	{
		final StringBuilder out=new StringBuilder(2500);
		appendBaseStyle(out,".8em");
		out.append("a:link    {color:#900;}\n"
			+"a:visited {color:#720;}\n"
			+"a:hover   {color:#000;}\n"
			+"a:active  {color:#900;}\n"
			+"\n"
			+"#headline   {margin:0px; padding:0px; white-space:nowrap; color:#fff; background:#900;}\n"
			+"#headline td{margin:0px; padding:0px; white-space:nowrap; vertical-align:middle; width:100%;}\n"
			+"#headline h1{margin:0px; padding:0.8em 0px 0.8em 1em; font-size:1.4em; vertical-align:middle;"
			+" color:#fff;}\n"
			+"#headline h2{margin:0px; padding:0.5em 0px 0.5em 1em; font-size:1em; color:#aaa;}\n"
			+"#headline a {margin:0px; padding:0px; text-decoration:none; color:#fff;}\n"
			+"#logoScreen {display:inline;}\n"
			+"#logoPrint  {display:none;}\n"
			+"#content {margin:0px; padding:2em 2em 0px 3em; background:#fff;}\n"
			+"#content h1 {margin:0px; padding:0px 0px 0.5em 0px; font-size:1.4em; font-weight:bold;}\n"
			+"#content h2 {margin:0px; padding:0px 0px 0.5em 0px; font-size:1.2em; font-weight:bold;}\n"
			+"#content div  {margin:0px; padding:0px 0px 1em 30px;}\n"
			+"#content a:hover {text-decoration:underline;}\n"
			+"#content p {margin:0px; padding:0px 0px 2em 0px;}\n"
			+"#content ul {margin:0px; padding:.5em 0px 1em 1.5em; list-style-type:square;}\n"
			+"#content li {margin:0px; padding:0px 0px 0.5em 0px;}\n"
			+"#content ul li ul {margin:0px; padding:.2em 0px 0px 1.5em; list-style-type:circle;}\n"
			+"#content dfn {font-style:normal; font-weight:normal; color:#666;}\n"
			+"#content strong {font-style:normal; font-weight:bold; color:#5A7394;}\n"
			+"#content iframe {margin:0px 0px 2em 0px; padding:0px; border:1px solid #000;}\n"
			+"#content a.test {text-decoration:underline;color:#00F;}\n"
			+"#infobar{margin:0px 0px 2em 0px;padding:2em;}\n"
			+"#infobar{text-decoration:none;color:#000;background:#ffffe1;display:block;}\n"
			+"#infobar:hover{background:#f07746;text-decoration:none;}\n"
			+"#infobar dfn{font-style:normal;font-weight:normal;color:#666;white-space:nowrap;}\n");
		out.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n"
			+"\n");
		return out.toString();
	}

	/**
	 * Builds the per-page stylesheet in one of two variants, chosen only by whether path contains
	 * 'r' at index 2 or later. Both variants share the base, the navigation (#n), settings (#s)
	 * and #f colours, the footbar and the common #content rules. path must not be null.
	 */
	final public static String getPageStyle(final String path)
	{
		// Characters at index 0 and 1 are not searched. For example "/r" gives false, while "xxr"
		// gives true. Any path shorter than three characters gives false, because indexOf with a
		// start past the end returns -1.
		final boolean file=path.indexOf('r',2)!=-1;
		final StringBuilder out=new StringBuilder(2500);
		// Pixel base from config.fontSize, as in getDirectoryStyle, so no line-height rule is
		// written.
		appendBaseStyle(out,Integer.toString(config.fontSize)+"px");
		out.append("table{font-size:1em;}\n"
		+"#n {color:#fff;background-color:#900;}\n"
		+"#n img{align:center;}\n"
		+"#n a:link    {color:#fff;}\n"
		+"#n a:visited {color:#fff;}\n"
		+"#n a:active  {color:#fff;}\n"
		+"#n a:hover   {color:#000;}\n"
		+"#s {background-color:#e0e0e0}\n"
		+"#noActiv option {background-color:#efefef;}\n"
		+"#f {background-color:#ededed;}\n"
		+"b {font-weight:normal;color:#000;}\n"
		+"#f a:link    {color:#00f;}\n"
		+"#f a:visited {color:#00f;}\n"
		+"#f a:active  {color:#00f;}\n"
		+"#f a:hover   {color:#000;}\n"
		+"\n"
		+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
		+"#footbar a {color:#900;text-decoration:none;}\n"
		+"#footbar a:visited{color:#720;}\n"
		+"#footbar a:hover  {color:#000;}\n"
		+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
		+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
		+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n"
		+"\n#content {color:#000;background-color:#fff;margin-top:5px; margin-left:15px; margin-right:15px; "
		+"margin-bottom:30px;}\n"
		+"#content tr:hover{background:#eee;}\n"
		+"#content a       {color:#00f}\n"
		+"#content a:hover {color:#000}\n"
		+"#content th {font-weight:normal;text-align:left;}\n"
		+"#content th img  {margin:0px 5px;}\n"
		+"#content th a:link    {color:#5A7394;}\n"
		+"#content th a:visited {color:#5A7394;}\n"
		+"#content th a:active  {color:#000;}\n"
		+"#content th a:hover   {color:#000;}\n");
		// The no-'r' variant adds select and input tweaks for #n, the #d block, and the #dir,
		// #line and #file tables with monospace right-aligned headers and the pre/i/s/u listing
		// rules.
		if(!file)
		{
			out.append("#n select{border:0px;}\n"
			+"#n input {border:1px;}\n"
			+"#d {background-color:#f8f8f8}\n"
			+"#d a{text-decoration:none;}\n"
			+"#d a:link    {color:#00f;}\n"
			+"#d a:visited {color:#00f;}\n"
			+"#d a:active  {color:#00f;}\n"
			+"#d a:hover   {color:#000;}\n"
			+"#dir {margin:0px 0px 2em 0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#content tr{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#dir td{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#content th{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#dir th a   {vertical-align:middle;font-family:Verdana,"
			+"'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,"
			+"sans-serif;}\n"
			+"#dir th img {margin:0px 5px;}\n"
			+"#dir td a   {margin:0px 5px 0px 0px;}\n"
			+"#content th     {text-align:right;font-family:monospace;}\n"
			+"#line {margin:0px 0px 2em 0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#line td{margin:0px; padding:0px 5px; vertical-align:middle; white-space:nowrap;}\n"
			+"#line td a{}\n"
			+"#line td  {}\n"
			+"#file {margin:0px; padding:0px; vertical-align:middle;   white-space:nowrap;}\n"
			+"#file td{margin:0px; padding:0px; vertical-align:middle; white-space:nowrap;}\n"
			+"#file th img {margin:0px 5px 0px 0px;}\n"
			+"#file td a   {margin:0px 5px 0px 0px;}\n"
			+"#content p i {color:#f06000;font-style:normal;font-family:Verdana,'Bitstream Vera Sans',"
			+"Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,sans-serif;}\n"
			+"#content pre {margin:0px 0px .5em 0px;color:#008000;display:block;"
			+"font-family:Verdana,'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L',"
			+"'Nimbus sans L',Helmet,sans-serif;}\n"
			+"#content i {color:#000;font-style:normal;white-space:pre;font-family:monospace;}\n"
			+"#content s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none;}\n"
			+"#content u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none;}\n"
			+"#content s.s{text-decoration:line-through;}\n"
			+"#content u.s{text-decoration:line-through;}\n"
			+"dfn {font-style:normal;font-size:smaller;}\n");
		}
		else
		{
			// The variant with 'r' only adds two row background classes, tr.g and tr.G, and the
			// right-aligned .sub and .dt rules.
			out.append("tr.g {background:#feffd2}\n"
			+"tr.G {background:#ffebd7}\n"
			+"#content .sub {text-align:right; }\n"
			+"#content .sub a{color:#000;}\n"
			+"#content .dt b{font-weight:normal;color:#000;}\n");
		}
		return out.toString();
	}

	/**
	 * Standalone stylesheet that does not use appendBaseStyle. It sets fonts in points, and
	 * config.fontSize is used only for the #word pre rule, in pixels. It covers the grey headline,
	 * the red #statusbar, the #statistic tables and the #word listing blocks, then the shared
	 * footbar.
	 */
	final public static String getStatisticStyle()
	{
		// Written as one chained expression. The builder starts at 4000 because this sheet is
		// longer than the 2500 used elsewhere.
		return new StringBuilder(4000)
			.append("html, body{margin:0px;padding:0px;}\n"
			+"body,span,p,a{font-family:arial,sans-serif;font-size:10pt;}\n"
			+"img{border:0px;}\n"
			+"#headline{margin:0px;padding:0px;background-color:#ededed;}\n"
			+"#headline td {text-align:center;white-space:nowrap;}\n"
			+"#help a {font-size:8pt;white-space:nowrap;margin:0px 20px;}\n"
			+"#searchPlugin {display:none;}\n"
			+"#deActiv option {background-color:#efefef;}\n"
			+"#statusbar {background-color:#900;}\n"
			+"#statusbar td {white-space:nowrap;font-size:8pt;font-weight:bold;color:#fff;}\n"
			+"#statusbar a{color:#fff;font-size:10pt;font-weight:bold;text-decoration:none;}\n"
			+"#statusbar a:link,a.headWord:visited,a.headWord:active{color:#fff;}\n"
			+"#statusbar a:hover{color:#fc0;}\n"
			+"#statusbar a.no{text-decoration:line-through;}\n"
			+"#statistic {color:#000;background-color:#fff;margin-top:5px;margin-left:15px;"
			+"margin-right:15px;margin-bottom:30px;}\n"
			+"#statistic a{text-decoration:none;}\n"
			+"#statistic table thead th {background-color:#C0C0C0;text-align:center;font-weight:bold;}\n"
			+"#statistic table {text-align:right;}\n"
			+"#statistic table tr:hover{background-color:#C0C0C0;}\n"
			+"#statistic table th{text-align:left;font-weight:normal;}\n"
			+"#word {color:#000;background-color:#fff;margin-top:5px;margin-left:15px;"
			+"margin-right:15px;margin-bottom:30px;}"
			+"#word div {margin:0px 0px 10px 0px}#word div.b{margin-left:20px}\n"
			+"#word p{margin:0px;font-size:9pt}\n"
			+"#word p i {color:#f06000;font-style:normal;}\n"
			+"#word pre {margin:0px;color:#008000;font-size:")
			.append(config.fontSize).append("px; "
			+"font-family:Verdana,'Bitstream Vera Sans',Helvetica,'URW Helvetica',Lucidasans,'Gothic L','Nimbus "
			+"sans L',Helmet,sans-serif;}\n"
			+"#word pre i {color:#36c;font-style:normal;}\n"
			+"#word pre a:link{font-size:8pt;color:#6f6f6f}\n"
			+"#word pre a:visited{font-size:8pt;}\n"
			+"#word s{font-style:normal;font-weight:normal;color:#36c;text-decoration:none;}\n"
			+"#word u{font-style:normal;font-weight:normal;color:#6f6f6f;text-decoration:none;}\n"
			+"#word s.s{text-decoration:line-through;}\n"
			+"#word u.s{text-decoration:line-through;}\n")
			.append("\n"
			+"#footbar {margin:2em 0px 0px 0px;padding:0px;white-space:nowrap;}\n"
			+"#footbar a {color:#900;text-decoration:none;}\n"
			+"#footbar a:visited{color:#720;}\n"
			+"#footbar a:hover  {color:#000;}\n"
			+"#footbar a.b {margin:0px 0px 1em 10px;display:block;}\n"
			+"#footbar a.c {margin:0px 0px 2px 10px;float:left;display:block;}\n"
			+"#footbar a.m {margin:0px 10px 2px 0px;float:right;}\n").toString();
	}

	/**
	 * Copies text into out, replacing the five characters that are special in HTML (< > & " ')
	 * with entities. For example, a<b & 'c' becomes a&lt;b &amp; &#39;c&#39;. Both quote kinds are
	 * escaped, so the result can sit inside the single-quoted attributes this class writes.
	 * Returns out so calls can chain. text must not be null, and the callers here pass
	 * String.valueOf(...) where a null is possible, which prints "null".
	 */
	static StringBuilder appendEscaped(final StringBuilder out,final CharSequence text)
	{
		for(int i=0;i<text.length();i++) {
			final char c=text.charAt(i);
			switch(c) {
			case '<': out.append("&lt;"); break;
			case '>': out.append("&gt;"); break;
			case '&': out.append("&amp;"); break;
			case '"': out.append("&quot;"); break;
			case '\'': out.append("&#39;"); break;
			default: out.append(c);
			}
		}
		return out;
	}

	/**
	 * Writes table rows only: the caller must open and close the surrounding <table>. The first
	 * row is always written and holds search links. A navigation row follows only when
	 * config.navigationLinks is set, and a sitemap row only when keys is not null.
	 */
	final private static void appendLinkRow(final StringBuilder out,final ArchiveReader archiveReader,
		final String[] keys,final String path)
	{
		//----Suche
		out.append("<tr><th>");
		// Host and URL are read from the reader; either may be null or blank, which selects the
		// single-link form below.
		final String host=archiveReader.host;
		final String url=archiveReader.url;
		int i;
		// i is assigned inside the condition and only reached when host and url are both
		// non-blank, because || stops at the first true test. The else branch relies on i holding
		// the index of the first "%3f". The match is case-sensitive, so "%3F" does not count.
		if((host==null)||host.trim().length()<=0||(url==null)||(url.trim().length()<=0)
			||((i=url.indexOf("%3f"))==-1))
		{
			// Fallback form: one cell linking to config.host with message 395.
			out.append(Messages.get(396)).append(":</th><td><a href='").append(config.host)
				.append("' target='_top'>").append(Messages.get(395));
		}
		else
		{
			// The URL up to its first "%3f". For url "a/b%3fc=1", urlPath is "a/b", and the second
			// link becomes config.host + "?a/b*".
			final String urlPath=url.substring(0,i);
			out.append(Messages.get(394)).append(":</th><td nowrap><a href='").append(config.host)
				.append("' target='_top'>").append(Messages.get(393)).append("</a></td><td nowrap><a href='")
				.append(config.host).append('?');
			// urlPath is escaped both in the href and in the visible text, so quotes or angle
			// brackets in the archived URL cannot break the attribute.
			appendEscaped(out,urlPath).append("*' target='_top'>")
				.append(Messages.get(392)).append(": ");
			appendEscaped(out,urlPath);
		}
		// Both branches leave an <a> open, so this single close serves either one.
		out.append("</a></td></tr>");

		//----Navigation
		if(config.navigationLinks) out.append("<tr><th>").append(Messages.get(390))
			.append(": </th><td><a href='javascript:location.reload()' onmouseover= \"status='Reload';"
			+"return true;\">").append(Messages.get(389)).append("</a></td><td><a href='javascript:history."
			+"back()'>").append(Messages.get(388)).append("</a></td></tr>");

		//----Sitemap
		if(keys!=null) {
			// The href comes from config.appendUrl with the caller's keys and path. get404Page
			// passes null keys, so its table has no sitemap row.
			out.append("<tr><th>").append(Messages.get(415)).append(":</th><td><a href='");
			config.appendUrl(out,keys,path);
			out.append("' target='_top'>").append(Messages.get(414)).append("</a></td></tr>");
		}
	}

	/**
	 * Returns a new builder holding doctype, no-cache meta tags, title, stylesheets and the
	 * headline, with the content div already open. The headline title is a link built from keys
	 * and file whose text is head itself. The caller must append the body, close the content div
	 * and finish with appendFooter.
	 */
	final public static StringBuilder createPageHeader(final String head,final char language,
		final String style,final String[] keys,final String file,final String path)
	{
		// 1000 is only a starting capacity. The meta tags ask browsers not to cache these
		// generated pages.
		final StringBuilder out=new StringBuilder(1000).append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML "
			+"1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html "
			+"xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/"
			+"html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-"
			+"control' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />");
		// head is passed twice, once as the <title> text and once as the visible label of the
		// headline link.
		appendHeadLink(out,head,language,style,keys,file,head,path);
		return out;
	}

	/**
	 * Wraps linkLabel in an anchor whose href comes from config.appendUrl(keys, file) and which
	 * opens in the top window. That anchor then becomes the headline title for
	 * appendHeaderAndOpenContent.
	 */
	final private static void appendHeadLink(final StringBuilder out,final String head,
		final char language,final String style,final String[] keys,final String file,
		final String linkLabel,final String path)
	{
		final StringBuilder label=new StringBuilder(200).append("<a href='");
		config.appendUrl(label,keys,file);
		label.append("' target='_top'>").append(linkLabel).append("</a>");
		appendHeaderAndOpenContent(out,head,language,style,label.toString(),path);
	}

	/**
	 * appendHeader leaves the headline table open. This closes it and opens div id='content',
	 * which the #content rules in every stylesheet target. Every page built through it must later
	 * close that div itself.
	 */
	final public static void appendHeaderAndOpenContent(final StringBuilder out,final String head,
		final char language,final String style,final String title,final String path)
	{
		appendHeader(out,head,language,style,title,path);
		out.append("</table><div id='content'>\n");
	}

	/**
	 * out must already be inside <head>, because callers write the doctype and meta tags first.
	 * This writes the title, stylesheets and favicon, closes head, opens body and starts the
	 * headline table without closing it. path is the prefix for every static resource named here
	 * (css, favicon, logos), such as "/" for local pages.
	 */
	final public static void appendHeader(final StringBuilder out,final String head,
		final char language,final String style,final String title,final String path)
	{
		out.append("<title>").append(head).append("</title>\n");
		appendSiteStyle(out,language,style,path);
		out.append("<link rel='shortcut icon' href='").append(path).append("favicon.ico' />");
		// title is inserted as markup, not escaped, because callers pass anchors built by
		// appendHeadLink or similar.
		out.append("</head><body>\n<table width='100%' cellpadding='0' cellspacing='0'><tr id='headline'>\n"
			+"<td><h1>").append(title).append("</h1></td>\n"
			+"<td><a href='http://");
		config.appendHost(out);
		// Both logos are written. The screen and print stylesheets hide one of them each through
		// #logoScreen and #logoPrint.
		out.append("' target='_top'><img alt='MM3' id='logoPrint' src='").append(path)
			.append("29.png' /><img alt='MM3' id='logoScreen' src='").append(path)
			.append("28.png' /> WebAssistant</a>&nbsp;&nbsp;</td></tr>");
	}

	/**
	 * The stylesheet file is named after the language character: '4' links "4.css" and '6' links
	 * "6.css". Only '4' also gets the print sheet "2.css". A non-null style is appended as-is
	 * inside head, so it must be markup valid there. Every call in this class passes null.
	 */
	final private static void appendSiteStyle(final StringBuilder out,final char language,
		final String style,final String path)
	{
		out.append("<link rel='stylesheet' type='text/css' href='").append(path).append(language)
			.append(".css' />");
		if('4'==language) out.append("<link rel='stylesheet' type='text/css' href='")
			.append(path).append("2.css' media='print' />");
		if(style!=null) out.append(style);
	}

	/**
	 * Builds the page shown when a resource is not found. It writes resource details, file details
	 * when the reader has an archived path, a message that depends on isError, and a table of
	 * further links. Non-error pages also get a row offering the online version. The enterprise
	 * history row, and its extra cell when addSurfHistory is set, appear only in enterprise mode.
	 */
	public static final String get404Page(final String method,final ArchiveReader archiveReader,
		final boolean isError,final boolean addSurfHistory)
	{
		// One of two absolute base URLs is used as the resource prefix. The https one is picked
		// when the reader reports a secure connection, so stylesheets and images use the same
		// scheme as the page.
		final String path=(archiveReader.isSecure()?"https://vendor.example/":"http://vendor.example/");
		// The title joins "404 " with the method, so "GET" gives "404 GET". The headline links to
		// the main menu page, and file is null.
		final StringBuilder out=HtmlWriter.createPageHeader(
			new StringBuilder(100).append("404 ").append(method).toString(),'4',null,PageKeywords.mainMenuPage,
			null,path);
		//----Seiteninformations-Tabelle----
		appendResourceSection(out,archiveReader.request);
		String path2;
		// The file section is written only when the reader has an archived path. Without it, the
		// list that appendResourceSection opened is not closed by appendFileSection.
		if((path2=archiveReader.path)!=null) appendFileSection(out,archiveReader.request,path2);
		///----Fehlermeldungs-Tabelle----
		out.append("</div><br /><p>").append(
			isError?Messages.get(404):Messages.get(405,
				HtmlWriter.config.findKey(PageKeywords.surfSetPage,null)))
			.append("</p><br /><h2>").append(Messages.get(403)).append("</h2><div class='div2'>");
		// prepare() runs before getRedirectTarget() and url are read in the enterprise block
		// below.
		final HttpRequest request=archiveReader.request;
		request.prepare();
		out.append("<table>");
		// The first cell always links to the offline history. With addSurfHistory, a second cell
		// either links to that history filtered by this URL or, when the request has a redirect
		// target, shows message 399 with the options key for the URL history.
		if(LicenseManager.enterpriseMode) {
			out.append("<tr><th>").append(Messages.get(402)).append(":</th><td><a href='http://");
			HtmlWriter.config.appendHost(out);
			out.append("/history/offline' target='_top'>").append(Messages.get(397)).append("</a></td>");
			if(addSurfHistory) {
				if(request.getRedirectTarget()==null) {
					out.append("<td><a href='http://");
					HtmlWriter.config.appendHost(out);
					// StringCodec.escape replaces single quotes in the URL with %27, so the
					// single-quoted href is not cut short.
					out.append("/history/offline?url=").append(StringCodec
						.escape(request.url,'\'',"%27")).append("'>").append(Messages.get(401))
						.append("</a></td>");
				} else {
					out.append("<td>").append(Messages.get(399,
						HtmlWriter.config.findKey(PageKeywords.optionsMenuPage,"urlHistory")))
						.append("</td>");
				}
			}
			out.append("</tr>");
		}
		// Search and navigation rows are added without a sitemap row, since keys is null.
		appendLinkRow(out,archiveReader,null,null);
		// Offered only when isError is false. The href carries isOnline=yes and the request's text
		// form, with & written as &amp; as XHTML attributes require.
		if(!isError)
		{
			out.append("<tr><th>").append(Messages.get(387)).append(":</th><td colspan='2'><a href='http://");
			HtmlWriter.config.appendHost(out);
			out.append("?isOnline=yes&amp;url=");
			// String.valueOf makes a null request print "null" instead of throwing.
			appendEscaped(out,String.valueOf(archiveReader.request)).append("'>")
				.append(Messages.get(386)).append("</a></td></tr>");
		}
		// Closes the links table, the second div2 block opened above, and the content div opened
		// by createPageHeader.
		out.append("</table></div></div>");
		HtmlWriter.appendFooter(out,path,"/");
		return out.toString();
	}

	/**
	 * Opens a Resource heading, a div2 block and a <ul>, and writes one <li> with a table. The
	 * rows are the full URL as a link, the path as a breadcrumb, and optional query, details and
	 * description rows. The div and the list stay open, and the caller or appendFileSection closes
	 * them.
	 */
	final private static void appendResourceSection(final StringBuilder out,final HttpRequest request)
	{
		// The full request URL is written here once and reused for both the href and the link
		// text.
		final StringBuilder url=new StringBuilder(50);
		request.appendUrl(url);
		out.append("<h2>Resource</h2><div class='div2'><ul><li>URL<table><tr><th>").append(Messages.get(410))
			.append("</th><td><a href='");
		appendEscaped(out,url).append("'>");
		appendEscaped(out,url)
			.append("</a></td></tr><tr><th>").append(Messages.get(409)).append("</th><td>/");
		// The breadcrumb grows one segment per link. For getPath() "/a/b", the links go to "/a/"
		// and "/a/b/" and the cell reads "/a/b/". StringTokenizer skips empty segments, so "//a"
		// gives a single link.
		StringBuilder path=new StringBuilder("/");
		final StringTokenizer tokens=new StringTokenizer(request.getPath(),"/");
		while(tokens.hasMoreTokens()) {
			final String next=tokens.nextToken();
			path.append(next).append('/');
			out.append("<a href='");
			appendEscaped(out,path).append("'>");
			appendEscaped(out,next).append("</a>/");
		}
		out.append("</td></tr>");
		String text;
		// One formatter, built with the configured span style, renders the query text, the details
		// and the description.
		final TextFormatter formatter=new TextFormatter(config.proxySettings.spanStyle);
		if((text=request.getQuery())!=null) {
			// The href is "./" plus the escaped raw query. The link text is produced by the
			// formatter rather than by appendEscaped.
			out.append("<tr><th>").append(Messages.get(408)).append("</th><td><a href='./");
			appendEscaped(out,text)
				.append("'>");
			formatter.appendQuery(request,out);
			out.append("</a></td></tr>");
		}
		// The details row appears only when the request has details.
		if(request.getDetails()!=null) {
			out.append("<tr><th>").append(Messages.get(407)).append("</th><td>");
			formatter.appendDetails(request,out);
			out.append("</td></tr>");
		}
		// describe() returning null leaves out the description row.
		if((text=formatter.describe(request))!=null) {
			out.append("<tr><th>").append(Messages.get(406)).append("</th><td>").append(text).append("</td></tr>");
		}
		out.append("</table><br /></li>");
	}

	/**
	 * Splits an archived path into host part, directory, file name, query part (after "%3f") and
	 * parameter part (after "%3f_"), and writes them as the File item. It closes the <ul> left
	 * open by appendResourceSection. path must contain a second '/'. Otherwise i is -1 and
	 * substring throws StringIndexOutOfBoundsException.
	 */
	final private static void appendFileSection(final StringBuilder out,final HttpRequest request,final String path)
	{
		// The host part runs up to the second '/'. For "x/h/d/f%3fq%3f_p", i is 3, host is "x/h"
		// and addressPath is "/d/f%3fq%3f_p".
		final int i=path.indexOf('/',path.indexOf('/')+1);
		final String host=path.substring(0,i);
		String addressPath;
		String query;
		// k is the first "%3f" and l the first "%3f_". In the example, k is 4 and l is 8.
		int k=(addressPath=path.substring(i)).indexOf("%3f"),l=addressPath.indexOf("%3f_");
		String queryPath=null,parameter=null;
		// With no marker at all, the whole remainder is the path.
		if(k==-1&&l==-1) {
			query=addressPath;
		}
		else {
			// When the first "%3f" is itself the start of "%3f_", both indexes match. k is then
			// dropped, so "/d%3f_p" gives query "/d" and parameter "%3f_p". A later plain "%3f" is
			// not looked for.
			if(k==l) k=-1;
			// Only a plain "%3f": everything from it on is shown as queryPath.
			if(k!=-1&&l==-1) {
				query=addressPath.substring(0,k);
				queryPath=addressPath.substring(k);
			}
			else if(k==-1&&l!=-1) {
				// Only "%3f_": everything from it on is shown as parameter.
				query=addressPath.substring(0,l);
				parameter=addressPath.substring(l);
			}
			else {
				// With both markers, whichever comes first ends the path. The middle slice belongs
				// to the earlier marker and the tail to the later one. The example gives query
				// "/d/f", queryPath "%3fq" and parameter "%3f_p".
				if(k<l) {
					query=addressPath.substring(0,k);
					queryPath=addressPath.substring(k,l);
					parameter=addressPath.substring(l);
				}
				else {
					query=addressPath.substring(0,l);
					parameter=addressPath.substring(l,k);
					queryPath=addressPath.substring(k);
				}
			}
		}
		// query always starts with '/', because substring(i) begins at the second slash, so
		// location is never -1.
		final int location;
		String name;
		// A slash only at index 0 means a file directly under the root: "/f" gives name "f" and
		// directory "/". "/" alone also takes this branch and yields an empty name rather than
		// null.
		if((location=query.lastIndexOf('/'))==0) {
			name=query.substring(location+1);
			addressPath="/";
		}
		else if(location==query.length()-1) {
			// A trailing slash means the path names only a directory, so the name row is left out.
			addressPath=query;
			name=null;
		}
		else {
			// Otherwise the path is split after its last slash. "/d/f" gives directory "/d/" and
			// name "f".
			addressPath=query.substring(0,location+1);
			name=query.substring(location+1);
		}
		// The host link's href is the request URL, then '/', then config.host. Its visible text is
		// the archived host part.
		final StringBuilder requestUrl=new StringBuilder(50);
		request.appendUrl(requestUrl);
		out.append("<li>File<table><tr><th>").append(Messages.get(410)).append("</th><td><a href='");
		appendEscaped(out,requestUrl);
		out.append('/').append(config.host).append("'>");
		appendEscaped(out,host)
			.append("</a></td></tr><tr><th>").append(Messages.get(409)).append("</th><td>/");
		// The breadcrumb is built as in appendResourceSection, except each href gets config.host
		// appended. For directory "/d/", the single link is "/d/" plus config.host.
		StringBuilder url=new StringBuilder("/");
		final StringTokenizer tokens=new StringTokenizer(addressPath,"/");
		while(tokens.hasMoreTokens()) {
			final String next=tokens.nextToken();
			url.append(next).append('/');
			out.append("<a href='");
			appendEscaped(out,url).append(config.host).append("'>");
			appendEscaped(out,next).append("</a>/");
		}
		out.append("</td></tr>");
		// The name, query-path and parameter rows each appear only when the split above produced
		// that piece.
		if(name!=null) {
			out.append("<tr><th>").append(Messages.get(408)).append("</th><td>");
			appendEscaped(out,name)
				.append("</td></tr>");
		}
		if(queryPath!=null) {
			out.append("<tr><th>").append(Messages.get(407)).append("</th><td>");
			appendEscaped(out,queryPath).append("</td></tr>");
		}
		if(parameter!=null) {
			out.append("<tr><th>").append(Messages.get(406)).append("</th><td>");
			appendEscaped(out,parameter).append("</td></tr>");
		}
		// Closes the table, the File item, and the <ul> opened by appendResourceSection.
		out.append("</table></li></ul>");
	}

	/**
	 * Builds the page shown while offline. Its headline links to the options page for the URL
	 * history, and the body shows message 384, the given message inserted as markup, and a link to
	 * the offline history. It uses "/" as the resource prefix and home path.
	 */
	final public static String getOfflinePage(final String message)
	{
		final StringBuilder out=new StringBuilder(1000).
			append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/"
			+"xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Cont"
			+"ent-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta"
			+" http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content='no-cach"
			+"e' />");
		final String title=Messages.get(385);
		// title serves both as <title> and as the headline link text. Style '4' also brings in the
		// print sheet.
		appendHeadLink(out,title,'4',null,PageKeywords.optionsMenuPage,"urlHistory",title,"/");
		// The final </div> closes the content div opened through appendHeadLink before the footer
		// is added.
		out.append(Messages.get(384)).append("<br />").append(message)
			.append("<br /><br /><br />").append(Messages.get(385))
			.append(": <a href='/history/offline' target='_top'>").append(Messages.get(397))
			.append("</a><br /></div>");
		HtmlWriter.appendFooter(out,"/","/");
		return out.toString();
	}

	/**
	 * Builds the page shown for a secure-connection request. It has the resource section, messages
	 * 1068 and 1067 with the caller's requestSet, and the link rows with a sitemap link to the
	 * "https" entry of the surf settings page. Resources use the https base when the reader is
	 * secure.
	 */
	final public static String getSecurePage(final ArchiveReader reader,final String requestSet)
	{
		final String path=(reader.isSecure()?"https://vendor.example/":"http://vendor.example/");
		final StringBuilder out=HtmlWriter.createPageHeader(Messages.get(1069),'4',null,
			PageKeywords.surfSetPage,"https",path);
		//----Seiteninformation----
		appendResourceSection(out,reader.request);
		// There is no file section here, so the list and the div2 block left open by
		// appendResourceSection are closed directly.
		out.append("</ul></div>").append(Messages.get(1068)).append("<br />")
			.append(Messages.get(1067)).append(": ").append(requestSet).append(" <br /><br />");
		//----Navigation----
		out.append("<table>");
		appendLinkRow(out,reader,PageKeywords.surfSetPage,"https");
		// Closes the links table, the div holding the table, and the content div.
		out.append("</table></div></div>");
		HtmlWriter.appendFooter(out,path,"/");
		return out.toString();
	}

	/**
	 * Builds the intro page. The resource base is picked by request.request.hasKind(3), and the
	 * body is message 1090 as a heading, message 1089 and whatever request.appendContent writes.
	 */
	final public static String getIntroPage(final HttpRequestMessage request)
	{
		final String path=(request.request.hasKind(3)?"https://vendor.example/":"http://vendor.example/");
		final StringBuilder out=HtmlWriter.createPageHeader(Messages.get(416),'4',null,
			PageKeywords.mainMenuPage,null,path)
			.append("<h3>").append(Messages.get(1090)).append("</h3>")
			.append(Messages.get(1089)).append("<br /><br />");
		request.appendContent(out);
		out.append("<br /></div>");
		HtmlWriter.appendFooter(out,path,"/");
		return out.toString();
	}

	final public static String getContactPage(final String secret)
	{
		final String homepage=config.findValue(PageKeywords.optionsMenuPage,"access");
		final StringBuilder out=new StringBuilder(1000).
			append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional/"
			+"/EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml"
			+"'><head><meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equ"
			+"iv='expires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http"
			+"-equiv='pragma' content='no-cache' /><title>").append(Messages.get(425)).append("</title></head><bo"
			+"dy><h1>").append(Messages.get(425)).append("</h1><p>").append(Messages.get(424))
			.append("</p><i>").append(secret).append("</i><br /><br />").append(Messages.get(415)).append(": <a href='")
			.append(homepage).append("' target='_blank'>")
			.append(homepage).append("</a><br /><br /><h2>")
			.append(Messages.get(423)).append("</h2><p>").append(Messages.get(422)).append("</p><br /><br /><a href='http://")
			.append(config.getWebsite()).append("' target='_blank'")
			.append(">&copy; Vendor, ");
		config.appendVersion(out);
		// Message 1072 is appended right after the address inside the mailto href, the same way
		// appendFooter builds its mail link.
		out.append("</a><br /><a href='mailto:").append(config.getContactEmail())
			.append(Messages.get(1072)).append("'>").append(config.getContactEmail())
			.append("</a></body></html>");
		return out.toString();
	}

	/**
	 * Builds the page shown when a filter rule blocks a request. The https base is used when
	 * isEncrypted is set or the reader is secure. After the resource section it lists the matching
	 * rule's host, path and query, then the link rows with a sitemap link to the "filter" entry.
	 * reader.filterRule must not be null.
	 */
	final public static String getFilterPage(final ArchiveReader reader,final boolean isEncrypted)
	{
		final String path=(isEncrypted||reader.isSecure()?"https://vendor.example/":"http://vendor.example/");
		final StringBuilder out=HtmlWriter.createPageHeader(Messages.get(873),'4',null,
			PageKeywords.surfSetPage,"filter",path);
		//----Seiteninformation----
		appendResourceSection(out,reader.request);
		// FilterRule writes its own host, path and query text into the three cells.
		final FilterRule filterRule=reader.filterRule;
		out.append("<li>").append(Messages.get(413)).append("<table><tr><th>").append(Messages.get(410))
			.append("</th><td>");
		filterRule.appendHost(out);
		out.append("</td></tr><tr><th>").append(Messages.get(409)).append("</th><td>");
		filterRule.appendPath(out);
		out.append("</td></tr><tr><th>").append(Messages.get(408)).append("</th><td>");
		filterRule.appendQuery(out);
		// Closes the rule table, its item, and the <ul> opened by appendResourceSection.
		out.append("</td></tr></table></li></ul>");
		// Closes the div2 block before the links table, which sits directly in the content div.
		out.append("</div><br /><table>");
		appendLinkRow(out,reader,PageKeywords.surfSetPage,"filter");
		out.append("</table></div></div>");
		HtmlWriter.appendFooter(out,path,"/");
		return out.toString();
	}

	/**
	 * Starts a validator page using the caller's charset in the content-type meta. It writes the
	 * header, then content as markup, then a GET form that posts back to /htmlValidator.html with
	 * url prefilled. The builder is returned unfinished, so the caller must close the content div
	 * and add the footer and closing tags.
	 */
	final public static StringBuilder createValidatorPage(final String charSet,final String content,
		final String url)
	{
		final StringBuilder out=new StringBuilder(10000).append(
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org"
			+"/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html><head><meta http-equiv='content-type' conte"
			+"nt='text/html; charset=").append(charSet).append("' />");
		final String head=Messages.get(421);
		// head is used both as title and as headline label, with no link around it.
		appendHeaderAndOpenContent(out,head,'4',null,head,"/");
		out.append(content).append(
			"<br /> <br /><form action='/htmlValidator.html' method='get' accept-charset='UTF-8'> URL: "
			+"<input type='text' name='url' size='50' value='");
		// The form value is escaped, and a null url shows as "null" because of String.valueOf.
		appendEscaped(out,String.valueOf(url)).append("' /> <input type='submit' value='OK' /></form>");
		return out;
	}

	/**
	 * Builds the main menu page. Its headline links to the local sitemap, it uses stylesheet '8',
	 * and its body is messages 51 to 45 filled with the license edition, a CSS class, the download
	 * URL and an optional update link. A trial-mode notice is added at the end. The footer has no
	 * home link because this is the home page.
	 */
	final public static String getMainPage()
	{
		final StringBuilder out=new StringBuilder(1000).
			append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/x"
			+"html1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equi"
			+"v='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='0"
			+"' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' content"
			+"='no-cache' />");
		final StringBuilder label=new StringBuilder(100).append("<a href='");
		config.appendUrl(label,PageKeywords.localSiteMapPage,null);
		label.append("'>").append(Messages.get(52)).append("</a>");
		// The title is a fixed prefix, the license product label and a fixed suffix. 38 is only
		// the builder's starting capacity.
		appendHeaderAndOpenContent(out,new StringBuilder(38).append("MM3-WebAssistant ")
		.append(LicenseManager.productLabel).append(" 2017/431").toString(),'8',null,label.toString(),"/");
		// In trial mode the message templates receive " class='private'", so the marked parts take
		// the .private rules, such as the greyed colours in getInfobarStyle. Otherwise they
		// receive an empty string.
		final String cssClass=(LicenseManager.trialMode?" class='private'":"");
		// The same two-element array fills messages 50, 48 and 46.
		final String[] tokens={LicenseManager.edition,cssClass};
		// The third argument of message 47 is an update link only when
		// config.proxySettings.pendingDirectories is not null, and otherwise empty.
		out.append('\n').append(Messages.get(51,LicenseManager.edition)).append(Messages.get(50,tokens))
			.append(Messages.get(49,new String[]{
			LicenseManager.edition,config.downloadUrl}))
			.append(Messages.get(48,tokens))
			.append(Messages.get(47,new String[]{
				 LicenseManager.edition,cssClass,
				(config.proxySettings.pendingDirectories==null?"":"<a href='/update/?update=off' />"
				+Messages.get(137)+"</a><br />")
			}))
			.append(Messages.get(46,tokens))
			.append(Messages.get(45,cssClass));
		// The trial notice shows message 779 as a heading and then one body message.
		if(LicenseManager.trialMode) {
			final DateFormats license=LicenseManager.license;
			// message stays 777 unless license.isEnabled(1) is false and LicenseManager.hasFlag(2)
			// is true, in which case it becomes 776.
			int message=777;
			if(!license.isEnabled(1)) {
				if(LicenseManager.hasFlag(2))
					message=776;
			}
			out.append("<br /><h1>").append(Messages.get(779)).append("</h1><div>").append(Messages.get(message)).append("</div>");
		}
		out.append("</div>\n");
		// A null homePath makes appendFooter leave out the home link.
		HtmlWriter.appendFooter(out,"/",null);
		return out.toString();
	}

	/**
	 * Wraps the caller's result inside a <table> under the standard header, so result must be
	 * table-row markup. The headline link goes to "/".
	 */
	final public static String getResultPage(StringBuilder result)
	{
		final StringBuilder out=new StringBuilder(1000).
			append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/"
			+"xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equ"
			+"iv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='expires' content='"
			+"0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equiv='pragma' conten"
			+"t='no-cache' />");
		appendHeaderAndOpenContent(out,
			new StringBuilder(38).append(
				"MM3-WebAssistant ").append(LicenseManager.productLabel).append(" 2017/431").toString(),'8',null,
			new StringBuilder(50).append("<a href='/'>").append(Messages.get(52)).append("</a>").toString(),
			"/");
		// result is appended as-is. The </div> then closes the content div opened by
		// appendHeaderAndOpenContent.
		out.append("<table>").append(result).append("</table></div>\n");
		HtmlWriter.appendFooter(out,"/","/");
		return out.toString();
	}

	/**
	 * Builds a parameter tail: the current local time as yyyy-MMM-dd_HH.mm.ss, then "&amp;v=2",
	 * then "&amp;ip=" with the proxy description unless that equals the fixed loopback host and
	 * port. The month abbreviation follows the default locale. getProxyConfigPage passes this text
	 * into message 22.
	 */
	final public static String buildQueryTail()
	{
		// StringBuffer rather than StringBuilder, because SimpleDateFormat.format(Date,
		// StringBuffer, FieldPosition) only accepts a StringBuffer.
		final StringBuffer out=new StringBuffer(56);
		// A new SimpleDateFormat per call, so no formatter instance is shared between threads.
		new SimpleDateFormat("yyyy-MMM-dd_HH.mm.ss").format(new Date(),out,new FieldPosition(0));
		out.append("&amp;v=").append(2);
		final String ip=config.getProxyDescription();
		if(!"127.0.0.1:8080".equals(ip)) out.append("&amp;ip=").append(ip);
		return out.toString();
	}

	/**
	 * Builds the proxy setup page for a system code from 1 to 13. The first chain picks the
	 * headline message and a group label. The switch then writes the instructions for that code,
	 * and the footer's home link leads to "/" for code 1 and to "/proxyConfiguration/" otherwise.
	 * A code outside 1 to 13 gets header and footer only.
	 */
	public static final String getProxyConfigPage(final int system,final boolean isMobil)
	{
		// 37 with an empty label is kept for codes 1, 2 and any unmatched code. Codes 3 to 13
		// switch to 36 with a group label.
		int messageNo=37;
		String system_="";
		//system encodes browser and connection type
		if(3==system) {
			// The groups map to label messages: 3 to 31, 4 to 30, 5-7 to 29, 8-10 to 28 and 11-13
			// to 27. The switch below reuses these labels.
			messageNo=36;system_=Messages.get(31);
		}
		else if(4==system) {
			messageNo=36;system_=Messages.get(30);
		}
		else if(5==system||
				7==system||
				6==system) {messageNo=36;system_=Messages.get(29);}
		else if(8==system||
			9==system||
			10==system) {messageNo=36;system_=Messages.get(28);}
		else if(11==system||
			12==system||
			13==system) {messageNo=36;system_=Messages.get(27);}
		final StringBuilder out=new StringBuilder(1000).append("<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1"
			+".0 Transitional//EN\" \"http://www.w3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html "
			+"xmlns='http://www.w3.org/1999/xhtml'><head><meta http-equiv='Content-Type' content='text/h"
			+"tml; charset=UTF-8' /><meta http-equiv='expires' content='0' /><meta http-equiv='cache-cont"
			+"rol' content='no-cache' /><meta http-equiv='pragma' content='no-cache' />");
		// Stylesheet '9' with headline message 36 or 37 formatted with the group label chosen
		// above.
		appendHeaderAndOpenContent(out,new StringBuilder(38).append("MM3-WebAssistant ")
			.append(LicenseManager.productLabel).append(" 2017/431").toString(),'9',null,
			Messages.get(messageNo,system_),"/");
		// One timestamped tail is computed up front and passed to every instruction block through
		// message 22.
		final String q=buildQueryTail();
		switch(system)
		{
		// Code 1 writes only message 35. For a non-mobile client its third argument is message 34
		// with config.proxyHost, and for a mobile client it is empty.
		case 1:
			{
				out.append(Messages.get(35,new String[]{
					 LicenseManager.edition,"Browser",
					(isMobil?"":Messages.get(34,config.proxyHost))}));
				break;
			}
		// Codes 2, 3 and 4 share one block and differ only in the id used for the configuration
		// key lookup.
		case 2:
		case 3:
		case 4:
			{
				final String id;
				// For code 3 the lookup tries "FirefoxProxyConfiguration" or
				// "FirefoxProxyKonfiguration". Code 2 uses the "Browser" prefix.
				if(3==system) id="Firefox";
				else if(4==system) id="OperaClassic";
				else id="Browser";
				final String proxy=config.findKey(new String[]{id+"ProxyConfiguration",
					id+"ProxyKonfiguration"},null);
				// The LAN-style instructions use messages 25, 22, 21, 18 and 17. Here message 25
				// gets message 26, whereas the other LAN cases pass their group label.
				out.append(Messages.get(25,Messages.get(26)))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkBrowser",q}))
					.append(Messages.get(21))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		// Codes 5, 8 and 11 are the other LAN cases. Each looks up its own configuration page key
		// and a distinct check name for message 22.
		case 5:
			{
				final String proxy=config.findKey(PageKeywords.edgeChromeOperaLanProxyPage,null);
				out.append(Messages.get(25,system_))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkEdgeChromeOperaLan",q}))
					.append(Messages.get(21))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		// Codes 6, 10 and 13 share a pattern. Each looks up its dial-up page with the "Online"
		// key, and they use messages 23, 22, 19, 18 and 17 without a group label.
		case 6:
			{
				final String proxy=config.findKey(PageKeywords.edgeChromeOperaDialUpProxyPage,"Online");
				out.append(Messages.get(23))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkEdgeChromeOperaDialUpOnline",q}))
					.append(Messages.get(19))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		// Codes 7, 9 and 12 share a pattern. Each looks up its dial-up page with a null key and
		// uses messages 24, 22, 20, 18 and 16, where message 16 names the matching online variant.
		case 7:
			{
				final String proxy=
					config.findKey(
					PageKeywords.edgeChromeOperaDialUpProxyPage,null);
				out.append(Messages.get(24,new String[]{system_,proxy}))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkEdgeChromeOperaDialUpOffline",q}))
					.append(Messages.get(20))
					.append(Messages.get(18,proxy))
					.append(Messages.get(16,"EdgeChromeOperaDialUpOnline"));
				break;
			}
		case 8:
			{
				final String proxy=config.findKey(PageKeywords.ieWindowsLanProxyPage,null);
				out.append(Messages.get(25,system_))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkInternetExplorerWindowsLan",q}))
					.append(Messages.get(21))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		case 10:
			{
				final String proxy=config.findKey(PageKeywords.ieWindowsDialUpProxyPage,"Online");
				out.append(Messages.get(23))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkInternetExplorerWindowsDialUpOnline",q}))
					.append(Messages.get(19))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
				}
		// Message 28 here is the same label the first chain chose for code 9, so the text matches
		// what passing system_ would give.
		case 9:
			{
				final String proxy=
					config.findKey(
					PageKeywords.ieWindowsDialUpProxyPage,null);
				out.append(Messages.get(24,new String[]{
					Messages.get(28),proxy}))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkInternetExplorerWindowsDialUpOffline",q}))
					.append(Messages.get(20))
					.append(Messages.get(18,proxy))
					.append(Messages.get(16,"InternetExplorerWindowsDialUpOnline"));
				break;
			}
		case 11:
			{
				final String proxy=config.findKey(PageKeywords.safariLanProxyPage,null);
				out.append(Messages.get(25,Messages.get(27)))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkSafariLan",q}))
					.append(Messages.get(21))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		case 13:
			{
				final String proxy=config.findKey(PageKeywords.safariDialUpProxyPage,"Online");
				out.append(Messages.get(23))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkSafariDialUpOnline",q}))
					.append(Messages.get(19))
					.append(Messages.get(18,proxy))
					.append(Messages.get(17,LicenseManager.edition));
				break;
			}
		// As in code 9, message 27 equals the label already chosen for code 12.
		case 12:
			{
				final String proxy=config.findKey(PageKeywords.safariDialUpProxyPage,null);
				out.append(Messages.get(24,new String[]{
					Messages.get(27),proxy}))
					.append(Messages.get(22,new CharSequence[]{
					 LicenseManager.edition,"checkSafariDialUpOffline",q}))
					.append(Messages.get(20))
					.append(Messages.get(18,proxy))
					.append(Messages.get(16,"SafariDialUpOnline"));
				break;
			}
		}
		// Closes the content div before the footer.
		out.append("</div>\n");
		HtmlWriter.appendFooter(out,"/",
			(1==system?"/":"/proxyConfiguration/"));
		return out.toString();
	}

	/**
	 * Builds a standalone error page with inline CSS instead of linked sheets. The body border is
	 * green when isOnline is set and dark red otherwise. content is inserted as markup, and the
	 * footer is a paragraph with message 8 and the version text rather than appendFooter.
	 */
	final public static String getErrorPage(final String content,final boolean isOnline)
	{
		final StringBuilder out=new StringBuilder(1000).append(
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w"
			+"3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head>"
			+"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='ex"
			+"pires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equi"
			+"v='pragma' content='no-cache' /><style type='text/css'><!--\n"
			+"html { font-size:100.01%;}\n"
			+"body {margin:0px; border:1em solid #").append((isOnline?"49B53B":"900"))
			.append("; padding:1em 0px 0px 1em;font-family:Verdana,'Bitstream Vera Sans',Helvetica,"
			+"'URW Helvetica',Lucidasans,'Gothic L','Nimbus sans L',Helmet,sans-serif;font-size:0.8em;"
			+"line-height:1.5em;}\n"
			+"h1 {margin:0px; padding:1em 0px 0.5em 0px; font-weight:bold; font-size:1.4em;}\n"
			+"div  {margin:0px; padding:0px 0px 1em 30px;}\n"
			+"ol {margin:0px; padding:0px 0px 0px 1.5em;}\n"
			+"ul {margin:0px; padding:0px; list-style-type:square;}\n"
			+"ol li {margin:0px; padding:0px 0px 1em 0px;}\n"
			+"ul li {margin:0px; padding:0px 0px 0.2em 0px;}\n"
			+"a {text-decoration:underline;color:#00F;}\n"
			+"dfn {font-style:normal; font-weight:normal; color:#666;}\n"
			+"#footbar {margin:0px; padding:1.5em 0px 0px 0px; font-size:80%;}\n"
			+"--></style></head><body>").append(content)
			.append("<p id='footbar'>").append(Messages.get(8));
		// The version text is written right after message 8 inside the footer paragraph.
		config.appendVersion(out);
		return out.append("</p></body></html>").toString();
	}

	/**
	 * Builds an HTML fragment: message text, then a small borderless table with a fixed row, the
	 * name row, and optional size and info rows. The result ends with </table> only.
	 */
	public static final String getFileInfoTable(final int message,final String name,final int length,
		final String errorMessage)
	{
		final StringBuilder out=new StringBuilder(1000).append("<html>").append(Messages.get(message))
			.append("<br><br><table border='0' cellpadding='0' cellspacing='0'><tr><td nowrap>")
			.append(Messages.get(610)).append("&nbsp;</td><td>2017/431</td></tr><td>&nbsp;</td><td>"
			+"&nbsp;</td></tr><tr><td nowrap>").append(Messages.get(612)).append("&nbsp;</td><td>")
			.append(name).append("</td></tr>");
		// The size row appears only for a positive length. Zero or negative lengths leave it out,
		// and the value is printed as plain "n Bytes" with no unit scaling.
		if(length>0) out.append("<tr><td nowrap>").append(Messages.get(611)).append("&nbsp;</td><td>")
			.append(length).append(" Bytes</td></tr>");
		// The info row appears only when errorMessage is neither null nor empty.
		if(errorMessage!=null&&!errorMessage.isEmpty())
			out.append("<tr><td>&nbsp;</td><td>&nbsp;</td></tr><tr><td>Info:&nbsp;</td><td>")
			.append(errorMessage).append("</td></tr>");
		return out.append("</table>").toString();
	}

	/**
	 * Writes the footbar and closes body and html, so it must be the last append on a page, after
	 * the content div is closed. path prefixes the two footer images, and a null homePath leaves
	 * out the home link. The class names b, c and m match the footbar rules repeated in each
	 * stylesheet.
	 */
	final public static void appendFooter(final StringBuilder out,final String path,final String homePath)
	{
		out.append("<div id='footbar'>");
		if(homePath!=null) {
			out.append("<a class='b' href='http://");
			config.appendHost(out);
			out.append(homePath).append("' target='_top'><img src='")
				.append(path).append("18.png' alt='home'/>").append(Messages.get(52)).append("</a>");
		}
		out.append("<a class='c' href='http://").append(config.getWebsite())
			.append("' target='_top'>&copy; Vendor, ");
		config.appendVersion(out);
		// The mail link's href is the contact address followed directly by message 1072, and the
		// visible text is the address alone.
		out.append("</a><a class='m' href='mailto:").append(config.getContactEmail())
			.append(Messages.get(1072)).append("'><img src='").append(path).append("32.png' alt='mail' /> ")
			.append(config.getContactEmail()).append("</a></div></body></html>");
	}

	/**
	 * Builds a message page with stylesheet '6'. The headline links to the given sitemap entry,
	 * and the body is the text that Messages.appendMessage produces for responseCode. The footer
	 * home link goes to "/".
	 */
	public static String getMessagePage(final int message,final String[] sitemap,
		final String file,final int responseCode,final String path)
	{
		final StringBuilder out=createPageHeader(Messages.get(message),'6',null,sitemap,file,path);
		Messages.appendMessage(out,responseCode,null);
		out.append("</div>\n");
		HtmlWriter.appendFooter(out,path,"/");
		return out.toString();
	}

	/**
	 * Builds a page whose headline is title linked to the sitemap entry given by keys and file,
	 * followed by message 398. The footer has no home link.
	 */
	final public static String getLinkMessagePage(final String title,final String[] keys,final String file,
		final String path)
	{
		final StringBuilder out=new StringBuilder(500).append(
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w"
			+"3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head>"
			+"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='ex"
			+"pires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equi"
			+"v='pragma' content='no-cache' />");
		final StringBuilder label=new StringBuilder(100).append("<a href='");
		config.appendUrl(label,keys,file);
		label.append("'>").append(title).append("</a>");
		appendHeaderAndOpenContent(out,title,'6',null,label.toString(),path);
		out.append(Messages.get(398)).append("</div>");
		HtmlWriter.appendFooter(out,path,null);
		return out.toString();
	}

	/**
	 * Returns only the opening part of a history page. The headline links to the URL history
	 * options, and the body is a heading, a legend of five paragraphs with classes a, u, c, l and
	 * e, and a second heading with its div left open. The caller must append the entries, close
	 * both open divs and finish with appendFooter.
	 */
	final public static String getHistoryPage(final int message)
	{
		final String title=Messages.get(message);
		final StringBuilder out=new StringBuilder(500).append(
			"<!DOCTYPE html PUBLIC \"-//W3C//DTD XHTML 1.0 Transitional//EN\" \"http://www.w"
			+"3.org/TR/xhtml1/DTD/xhtml1-transitional.dtd\">\n<html xmlns='http://www.w3.org/1999/xhtml'><head>"
			+"<meta http-equiv='Content-Type' content='text/html; charset=UTF-8' /><meta http-equiv='ex"
			+"pires' content='0' /><meta http-equiv='cache-control' content='no-cache' /><meta http-equi"
			+"v='pragma' content='no-cache' />");
		final StringBuilder label=new StringBuilder(100).append("<a href='");
		config.appendUrl(label,PageKeywords.optionsMenuPage,"urlHistory");
		label.append("'>").append(title).append("</a>");
		appendHeaderAndOpenContent(out,title,'6',null,label.toString(),"/");
		// The class names a, u, c, l and e match the coloured .a/.u/.c/.l/.e rules in
		// getDirectoryStyle. The legend colours follow whichever stylesheet '6' links.
		out.append("<h1>").append(Messages.get(374)).append("</h1><div>\n"
		+"<p class='a'>").append(Messages.get(373)).append("</p> "
		+"<p class='u'>").append(Messages.get(372)).append("</p> "
		+"<p class='c'>").append(Messages.get(371)).append("</p> "
		+"<p class='l'>").append(Messages.get(370)).append("</p> "
		+"<p class='e'>").append(Messages.get(369)).append("</p><br /><br /></div>\n"
		+"<h1>").append(Messages.get(368)).append("</h1><div>\n");
		// Nothing is closed here: the last div and the content div stay open for the caller.
		return out.toString();
	}
}
