/*
 * Holds one named proxy profile: upstream proxy hosts and ports, cache limits, directories,
 * display styles, option values, and the filter, rule and advanced-rule sets loaded from
 * registries. Derived fields are recomputed only when their update methods run. These are
 * effectiveSize, active, activeStyle, spanStyle, resolvedValues, the endpoints and the loaded rule
 * arrays. A caller that edits the plain fields must therefore call refreshAll, refreshOptions or
 * the matching setter afterwards. loadProxyScript gets a proxy auto-config script from a file or
 * over HTTP, wraps it in JavaScript helpers and compiles it with the Rhino engine. Profiles
 * compare and hash by name alone.
 */
package unnamed;

import java.io.File;
import java.io.FileReader;

import javax.script.Compilable;
import javax.script.ScriptEngineManager;

import org.mozilla.javascript.Context;
import org.mozilla.javascript.ContextFactory;

/**
 * Proxy-Einstellungen.
 */
public final class ProxySettings implements ConnectionContext, Cloneable
{
/**
 * Built-in option values, index-aligned with optionEnabled, optionMode, customValues and
 * resolvedValues; refreshOptions uses them for an enabled option whose mode is 0.
 */
static final String[] defaultValues=
{
	IConstants.statusSign,
	IConstants.allowSign,
	IConstants.javaIPs4Sign,
	 IConstants.denySign
};
public String name;

public boolean usePrimary=true;

public long cacheSize=1, limit=1;
/**
 * Smaller of cacheSize and limit, set by updateLimit; it keeps its old value after either input
 * changes until updateLimit or refreshAll runs.
 */
public long effectiveSize;

public boolean forceReload=false;

public boolean keepHistory=false;

/**
 * Compared entry by entry with File.equals by containsDirectory, which needs this to be non-null.
 */
public File[] directories;
/**
 * Staged replacement list, moved into directories by commitDirectories.
 */
public File[] pendingDirectories;

public boolean primaryEnabled=true, secondaryEnabled=true;

/**
 * Derived by updateActiveFlag from usePrimary and the two enabled flags.
 */
public boolean active;
public int activeStyleIndex=0;
public String defaultActiveStyle=
	"background-color:#9c6;text-decoration:underline;cursor:crosshair;";

/**
 * Derived by updateActiveStyle from activeStyleIndex.
 */
public String activeStyle;

public boolean showStatus=true;
public int spanStyleIndex=0;
public String defaultSpanStyle="background-color:#9ce;";
/**
 * Opening span tag built by buildSpanStyle; it holds no closing tag.
 */
public String spanStyle;

public boolean[] optionEnabled=
{
	true, true, true, true
};
public int[] optionMode=
{
	0,    0,    0,    0
};
/**
 * Arrays.asList(...).toArray fills the supplied four-slot array, so customValues and
 * resolvedValues each start as a separate array holding the defaults rather than as defaultValues
 * itself.
 */
public String[] customValues=
	java.util.Arrays.asList(defaultValues).toArray
		(new String[4]);
/**
 * Effective values written by refreshOptions; a null entry means the option yields no value.
 */
public String[] resolvedValues=
	java.util.Arrays.asList(defaultValues).toArray
		(new String[4]);

public int retryCount=0;

public int timeoutCount=0;

public boolean advertisingEnabled=false;

public boolean hideEnabled=false;

public boolean blockEnabled=false;

public boolean dropEnabled=false;

public boolean flagL=true;

public boolean flagM=false;

public boolean flagN=false;

public boolean advancedRulesEnabled=false;
public String[] filterNames;
/**
 * nicht gesetzt, oder (Regeln vom Typ 2, übrige Regeln).
 */
public AdvancedRule[][] advancedRuleGroups;
/**
 * Set by setAdvancedRulesEnabled: 0 when flagL is off, 2 when advancedRuleGroups was built,
 * otherwise 1.
 */
public int ruleMode=1;

public boolean filtersEnabled=false;
public String[] filterSpecs;

/**
 * Loaded from filterSpecs by setFiltersEnabled; null while filters are off.
 */
public FilterRule[] filters;

public boolean rulesEnabled=true;
public String[] ruleSpecs;

/**
 * Loaded from ruleSpecs by setRulesEnabled; null while rules are off.
 */
public RuleType[] rules;
public boolean rulesFlag=true;

public String[] ruleNames;

public FilterRule[] secondaryFilters;

public boolean useScript=false;
public String pacUrl=null;
public String scriptText=null;
/**
 * Looked up once per profile by loadProxyScript and reused for later compiles; clones share the
 * same engine.
 */
private Compilable scriptEngine;

// Proxy-Skripte erreichen von Java nur die Klassen, die dnsResolve braucht
static
{
	// Registered once when the class loads, on the global Rhino factory. The restriction therefore
	// applies to every context that factory creates afterwards, not only proxy scripts. The
	// shutter admits class names starting with java.net.Inet, which covers InetAddress, plus
	// java.lang.String.
	ContextFactory.getGlobal().addListener(new ContextFactory.Listener()
	{
		public void contextCreated(final Context context)
		{
			context.setClassShutter(name -> name.startsWith("java.net.Inet")
				|| "java.lang.String".equals(name));
		}

		public void contextReleased(final Context context)
		{
		}
	});
}

public boolean flagT=false;
public String primaryHost="";
public int primaryPort=80;
/**
 * Non-null only while the standard entry is enabled through setProxyEntry; UpdateChecker connects
 * through it when no script picks an endpoint.
 */
public ProxyEndpoint primaryEndpoint=null;

public boolean flagU=false;
public String authUser=null;
public String authPassword=null;
public String authRealm=null;

public boolean secureEnabled=false;
public String secureHost="";
public int securePort=443;
public ProxyEndpoint secureEndpoint=null;

public boolean flagW=false;
public String socksUser=null;
public String socksPassword=null;
public String socksHost=null;

public boolean ftpEnabled=false;
public String ftpHost="";
public int ftpPort=21;
public ProxyEndpoint ftpEndpoint=null;

public boolean flagY=false;
public String exceptionList=null;
public String bypassList=null;
public String autoConfigUrl=null;

public boolean httpEnabled=false;

public boolean customEnabled=true;

public int nameIndex=0;
public String appName="MM3-WebAssistant";

public boolean upperOption=true;
public boolean lowerOption=true;
public boolean flagD=true;

public int listIndex=0;
public String description="";

/**
 * Standard-Konstruktor.
 */
public ProxySettings()
{
	this("Surf Set");
}

/**
 * Konstruktor mit einem vergebenen Namen.
 *
 * @param	name der vergebene Name (nicht null)
 */
public ProxySettings(final String name)
{
	// The derived fields are computed here once from the field defaults; no directories exist yet,
	// so normalization is not needed.
	this.name=name;
	updateLimit();
	updateActiveFlag();
	updateActiveStyle();
	buildSpanStyle();
}

public final void updateActiveFlag()
{
	// active follows secondaryEnabled while usePrimary is set and primaryEnabled otherwise; e.g.
	// usePrimary=true with secondaryEnabled=false gives false.
	active=usePrimary ? secondaryEnabled : primaryEnabled;
}

// 0: Standard-Proxy, 1: FTP-Proxy, 3: sicherer Proxy
public final void setProxyEntry(final int kind, final boolean enabled,
	final String host, final int port)
{
	// Kinds other than 0, 1 and 3 change nothing. Host and port are stored even when disabled, but
	// the endpoint is built only when enabled and is cleared to null otherwise.
	switch (kind)
	{
		case 0:
		flagT=enabled;
		primaryHost=host;
		primaryPort=port;
		primaryEndpoint=enabled
			? new ProxyEndpoint(host, port) : null;
		break;
		case 1:
		ftpEnabled=enabled;
		ftpHost=host;
		ftpPort=port;
		ftpEndpoint=enabled
			? new ProxyEndpoint(host, port) : null;
		break;
		case 3:
		secureEnabled=enabled;
		secureHost=host;
		securePort=port;
		secureEndpoint=enabled
			? new ProxyEndpoint(host, port) : null;
		break;
		default:
		break;
	}
}

// Anwendungsname
public final void trimName()
{
	// The assignment inside the condition stores the trimmed name, so "  App " becomes "App". A
	// null or blank name becomes empty and turns customEnabled off, while a non-blank name leaves
	// customEnabled as it was.
	if (appName==null
	|| (appName=appName.trim()).isEmpty())
	{
		appName="";
		customEnabled=false;
	}
}

public final void updateActiveStyle()
{
	// Index 0 picks the fixed style; any other index uses defaultActiveStyle, which may have been
	// edited.
	activeStyle=activeStyleIndex==0
		? "color:#1fb53b;cursor:crosshair;" : defaultActiveStyle;
}

public final void buildSpanStyle()
{
	// With index 0 this yields <span style="background-color:#9ce;">; any other index inserts
	// defaultSpanStyle instead.
	spanStyle=(new StringBuilder(50))
		.append("<span style=\"")
		.append(spanStyleIndex==0
			? "background-color:#9ce;" : defaultSpanStyle)
		.append("\">")
		.toString();
}

public final void refreshOptions()
{
	String value;
	// Walks indexes 3 down to 0. A disabled option resolves to null, and mode 0 takes the built-in
	// value. Any other mode takes the trimmed custom value, or null when that is null or blank.
	// Example: enabled, mode 1, custom "  abc " gives "abc", while custom "   " gives null.
	for (int l=4; l-->0; )
		resolvedValues[l]=optionEnabled[l]
			? optionMode[l]==0 ? defaultValues[l]
				// Benutzerwert
				: (customValues[l]!=null
				&& (value=customValues[l].trim()).length()>0
					? value
					: null)
			: null;
}

// Größenbegrenzung
public final void updateLimit()
{
	// e.g. cacheSize 5 and limit 3 give 3.
	effectiveSize=
		cacheSize<limit ? cacheSize : limit;
}

// Pfade
public final void normalizeDirectories()
{
	if (directories!=null)
	{
		// Each path must be non-empty, since its last character is read. A path ending in '/', '\'
		// or the platform separator is kept. Otherwise the entry is replaced by a File built from
		// the path plus the platform separator.
		for (int l=directories.length; l-->0; )
		{
			final String path=directories[l].toString();
			final int length=path.length(), c;
			// fehlendes Trennzeichen am Ende anhängen
			if ((c=path.charAt(length-1))!='/'
			&& c!='\\'
			&& c!=File.separatorChar)
				directories[l]=new File
					((new StringBuilder(length+1))
						.append(path).append(File.separatorChar)
						.toString());
		}
	}
}

/**
 * Aktualisiert die interne Hilfsattribute.
 */
public final void refreshAll()
{
	// Normalization runs first, then the same derived-field updates as the constructor;
	// refreshOptions and the filter and rule loads are not part of this.
	normalizeDirectories();
	updateLimit();
	updateActiveFlag();
	updateActiveStyle();
	buildSpanStyle();
}

/**
 * Erzeugt eine Kopie dieser Proxy-Einstellungen.
 *
 * @return	die erzeugte Kopie
 */
protected final Object clone()
{
	ProxySettings result;
	try
	{
		// super.clone copies fields shallowly, so directories, the filter and rule arrays, the
		// endpoints and the script engine stay shared with the original.
		result=(ProxySettings)super.clone();
		// die Arrays der Optionen und Werte gehören der Kopie allein
		result.optionEnabled=optionEnabled.clone();
		result.optionMode=optionMode.clone();
		result.customValues=customValues.clone();
		result.resolvedValues=resolvedValues.clone();
	}
	catch (final Exception ignore)
	{
		// Any failure yields a fresh default profile named "Surf Set" instead of a copy.
		result=new ProxySettings();
	}
	return result;
}

/**
 * Gibt den internen Hash-Code des Namens zurück.
 *
 * @return	der interne Hash-Code
 */
public final int hashCode()
{
	// Requires a non-null name; consistent with equals, which also uses only the name.
	return name.hashCode();
}

/**
 * Überprüft, ob dieser Profilname und der angegebene Objektname identisch sind.
 *
 * @param	obj der anzuvergleichende Objektname
 * @return	true, falls dieser Profilname und der angegebene Objektname identisch sind
 */
public final boolean equals(final Object obj)
{
	// Compares the name with the other object's toString, so a plain String holding the same name,
	// e.g. "Surf Set", also counts as equal.
	return obj!=null && name.equals(obj.toString());
}

/**
 * Beschafft den Profilnamen.
 *
 * @return	der Profilname
 */
public final String toString()
{
	return name;
}

public final void setFiltersEnabled(final boolean b)
{
	// Cleared first so that turning filters off leaves null.
	filters=null;
	// The assignment stores the flag and tests it at once; filters are loaded only when it is
	// true.
	if (filtersEnabled=b)
		filters=(FilterRule[])FilterRegistry.registry
			.load(filterSpecs);
}

public final void setAdvancedRulesEnabled(final boolean b)
{
	advancedRulesEnabled=b;
	// ruleMode ends as 0 when flagL is off, 2 when rules were loaded and grouped, and 1 in every
	// other case. advancedRuleGroups is reset to null and rebuilt only in the grouped case.
	ruleMode=flagL ? 1 : 0;
	advancedRuleGroups=null;
	AdvancedRule[] rules, result;
	if (b && flagL && (rules=(AdvancedRule[])AdvancedRegistry
		.registry.load(filterNames))!=null)
	{
		// Scanning from the end puts each group in reverse load order. Rules A (type 2), B (type
		// 1), C (type 2) give group 0 = [C, A] and group 1 = [B].
		int count=rules.length;
		java.util.List followupRules=new java.util.ArrayList(count),
			refererRules=new java.util.ArrayList(count);

		// nach Typ getrennt anordnen
		for (int l=count; l-->0; )
			if (rules[l].type==2)
				followupRules.add(rules[l]);
			else
				refererRules.add(rules[l]);

		// Group 0 holds the type-2 rules and group 1 the rest. An empty group stays null instead
		// of a zero-length array, so readers must check each slot.
		result=(advancedRuleGroups=new AdvancedRule[2][])[0]=
			(count=followupRules.size())>0 ? new AdvancedRule[count] : null;
		if (count>0)
			followupRules.toArray(result);
		result=advancedRuleGroups[1]=
			(count=refererRules.size())>0 ? new AdvancedRule[count] : null;
		if (count>0)
			refererRules.toArray(result);

		ruleMode=2;
	}
	else if (b && flagL)
		ruleMode=1;
}

public final ProxyScript loadProxyScript()
{
	ProxyScript script;
	// The script text is fetched only when none is cached. A failure here returns null and leaves
	// scriptText null, so the next call tries again.
	if (scriptText==null)
	{
		try
		{
			final HttpRequest url;
			final HttpResponder response;
			final HttpRequestMessage request;

			// lokale Datei direkt lesen, sonst über HTTP laden
			if ((url=new HttpRequest(pacUrl)).hasKind(2))
			{
				// A null or localhost host reads the path directly; any other host is turned into
				// a UNC path, \\host followed by the file path.
				final File file=new File(url.host==null
					|| "localhost".equals(url.host)
					? url.getFilePath() : (new StringBuilder(40))
						.append("\\\\").append(url.host)
						.append(url.getFilePath()).toString());

				try (final FileReader reader=new FileReader(file))
				{
					// Reading stops once the file's reported length has been read or the reader
					// reaches end of file, whichever comes first.
					int length=(int)file.length(), count;
					final StringBuilder result=new StringBuilder
						(16384);
					final char[] buffer=new char[16384];
					for (; length>0 && (count=reader.read(buffer, 0,
						16384))!=-1; length-=count)
						result.append(buffer, 0, count);
					scriptText=result.toString();
				}
			}
			else
			{
				// Sent with a null endpoint argument and this profile as context, with
				// cache-bypass headers and a closing connection.
				response=new HttpResponder();
				(request=new HttpRequestMessage(
					1, url)).setHeader
						("Accept", "*/*");
				request.setHeader("Cache-Control", "no-cache");
				request.setHeader("Pragma", "no-cache");
				request.setConnection("close");
				response.fetch(null, request, this);
				scriptText=response.body().toString();
			}
		}
		catch (final Exception ignore)
		{
			return null;
		}
	}

	try
	{
		// If no engine named rhino exists, the lookup gives null and the compile call below
		// throws, which ends in a null result.
		if (scriptEngine==null)
			scriptEngine=(Compilable)new ScriptEngineManager()
				.getEngineByName("rhino");
		// The source is a prelude of auto-config helpers, then the script text, then a call of
		// FindProxyForURL on the globals mm3URL and mm3Host. myIpAddress is fixed at compile time
		// to Settings.current.proxyHost. shExpMatch escapes dots and maps * to .* and ? to ., so
		// *.example.org becomes ^.*\.example\.org$. weekdayRange wraps past Sunday: FRI to MON
		// turns MON into 8. Sunday (0, moved to 7) then matches, while Tuesday (2, moved to 9)
		// does not.
		script=new ProxyScript(scriptEngine.
			compile((new StringBuilder(7800+scriptText.length()))
				.append("var mm3URL;\n")
				.append("var mm3Host;\n")
				.append("function isPlainHostName(host)")
					.append("{return host.indexOf('.')==-1;}\n")
				.append("function dnsDomainIs(host, domain)")
					.append("{return (host.length >= domain.length &&  ")
						.append("host.substring(host.length - domain.length)")
							.append(" == domain);}\n")
				.append("function localHostOrDomainIs")
					.append("(host, hostdom)")
					.append("{return (host == hostdom) || ")
						.append("(hostdom.lastIndexOf(host+'.', 0) == 0);}\n")
				.append("function dnsDomainLevels(host){return host.split('.').length-1;}\n")
				// DNS nachschlagen
				.append("importPackage(java.net);\n")
				.append("function dnsResolve(host){try{return ''")
					.append("+InetAddress.getByName(host).getHostAddress();}catch(e){return null;}}\n")
				.append("function isResolvable(host){return dnsResolve(host) != null;}\n")
				.append("function convert_addr(ipchars){\n")
					.append("var bytes = ipchars.split('.');\n")
					.append("return ((bytes[0] & 0xff) << 24) | ((bytes[1] & 0xff) << 16)")
					.append(" | ((bytes[2] & 0xff) <<  8) | (bytes[3] & 0xff);")
					.append("}\n")
				.append("function isInNet(ipaddr, pattern, mask)")
					.append("{var test = ")
						.append("/^(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})\\.(\\d{1,3})$/(ipaddr);\n")
					.append("if(test==null){\n")
						.append("ipaddr=dnsResolve(ipaddr);\n")
						.append("if(ipaddr==null) return false;\n")
					.append("}\n")
					.append("else if(test[1]>255 || test[2]>255 ||")
					.append(" test[3] > 255 || test[4] > 255) return false;\n")
					.append("var host= convert_addr(ipaddr);\n")
					.append("pattern= convert_addr(pattern);\n")
					.append("mask= convert_addr(mask);\n")
					.append("return ((host & mask) == (pattern & mask));\n}\n")
				.append("function myIpAddress(){return '")
					.append(Settings.current.proxyHost)
					.append("';}\n")
				.append("function shExpMatch(url, pattern){")
					.append("pattern = pattern.replace(/\\./g, '\\\\.');\n")
					.append("pattern = pattern.replace(/\\*/g, '.*');\n")
					.append("pattern = pattern.replace(/\\?/g, '.');\n")
					.append("var newRe = new RegExp('^'+pattern+'$');\n")
					.append("return newRe.test(url);\n}\n")
				// 0 ist Sonntag
				.append("var wdays = new Array('SUN', 'MON', 'TUE', ")
					.append("'WED', 'THU', 'FRI', 'SAT');\n")
				.append("function weekdayRange(){")
					.append("function getDay(weekday){\n")
					.append("for(var i=7; i-->0;) ")
						.append("if(weekday==wdays[i]) return i;\n")
					.append("return -1;\n}\n")
					.append("var argc = arguments.length;\n")
					.append("if(argc<1) return false;\n")
					.append("var date = new Date();\n")
					.append("var wday;\n")
					.append("if(arguments[argc-1] == 'GMT'){\n")
						.append("argc--;\n")
						.append("wday = date.getUTCDay();\n")
					.append("}else wday = date.getDay();\n")
					.append("var wd1 = getDay(arguments[0]);\n") // weekday1
					.append("var wd2 = (argc == 2) ? getDay")
						.append("(arguments[1]) : wd1;\n") // weekday2
					.append("print(wday+' '+wd1+'-'+wd2);\n")
					.append("if(wd1 == -1 || wd2 == -1) return false;\n")
					.append("if (wd1 > wd2) wd2 = wd2 + 7;")
					.append("if (wd1 > wday) wday = wday + 7;")
					.append("return (wd1 <= wday && wday <= wd2);}")
					// 0 ist Januar
				.append("var monthes = new Array('JAN', 'FEB', 'MAR', ")
					.append("'APR', 'MAY', 'JUN', 'JUL', 'AUG', 'SEP', 'OCT', 'NOV', 'DEC');\n")
				.append("function dateRange(){\n")
					.append("var argc=arguments.length;\n")
					.append("if(argc<1) return false;\n")
					.append("var isGMT=(arguments[argc-1]=='GMT');\n")
					.append("var day, month, year;\n")
					.append("var now = new Date();\n")
					.append("if(isGMT){\n")
						.append("argc--;\n")
						.append("year =now.getUTCFullYear();\n")
						.append("month=now.getUTCMonth();\n")
						.append("day  =now.getUTCDate();\n")
					.append("}else{")
						.append("year =now.getFullYear();\n")
						.append("month=now.getMonth();\n")
						.append("day  =now.getDate();\n")
					.append("}\n")
					.append("now = new Date(year,month,day, 0, 0, 0);\n")
				.append("function getMonth(name){\n")
				.append("for(var i=12; i-->0;) ")
					.append("if(name==monthes[i]) return i;\n")
				.append("return -1;\n}\n")
				.append("function parse(date, a) {\n")
					.append("var tmp = parseInt(a);\n")
					.append("if(isNaN(tmp))   date.setMonth(getMonth(a));\n")
					.append("else if(tmp<=31) date.setDate(tmp);\n")
					.append("else             date.setYear(tmp);\n}\n")
				.append("function parse2(a) {\n")
					.append("var tmp = parseInt(a);\n")
					.append("if(isNaN(tmp))   return 2;\n")
					.append("else if(tmp<=31) return 1;\n")
					.append("else             return 3;\n}\n")
				.append("var date1 = new Date(year,month,day, 0, 0, 0);\n")
				.append("var date2 = new Date(year,month,day, 23, 59, 59);\n")
				.append("switch(argc){\n")
				.append("case 1:\n")
					.append("parse(date1, arguments[0]);")
					.append("parse(date2, arguments[0]);break;")
				.append("case 2:\n")
					.append("if(parse2(arguments[0])==parse2(arguments[1])){\n")
						.append("parse(date1, arguments[0]);")
						.append("parse(date2, arguments[1]);")
					.append("}\n")
					.append("else{\n")
						.append("parse(date1, arguments[0]);")
						.append("parse(date1, arguments[1]);")
						.append("parse(date2, arguments[0]);")
						.append("parse(date2, arguments[1]);")
					.append("}\n")
					.append("break;")
				.append("case 3:\n")
					.append("parse(date1, arguments[0]);")
					.append("parse(date1, arguments[1]);")
					.append("parse(date1, arguments[2]);")
					.append("parse(date2, arguments[0]);")
					.append("parse(date2, arguments[1]);")
					.append("parse(date2, arguments[2]);break;")
				.append("case 4:\n")
					.append("parse(date1, arguments[0]);")
					.append("parse(date1, arguments[1]);")
					.append("parse(date2, arguments[2]);")
					.append("parse(date2, arguments[3]);break;")
				.append("case 6:\n")
					.append("parse(date1, arguments[0]);")
					.append("parse(date1, arguments[1]);")
					.append("parse(date1, arguments[2]);")
					.append("parse(date2, arguments[3]);")
					.append("parse(date2, arguments[4]);")
					.append("parse(date2, arguments[5]);break;")
				.append("}\n")
				.append("return (date1<=now) && ")
					.append("(now<=date2);\n}\n")
						.append("function timeRange(){\n")
						.append("var argc=arguments.length;\n")
						.append("if(argc<1) return false;\n")
						.append("var isGMT=arguments[argc-1]=='GMT';\n")
						.append("var now=new Date();\n")
						.append("var hour;")
						.append("if(isGMT){\n")
							.append("argc--;\n")
							.append("hour=now.getUTCHours();\n")
						.append("}\n")
						.append("else hour=now.getHours();\n")
						.append("var date1=new Date();\n")
						.append("var date2=new Date();\n")
						.append("switch(argc){\n")
							.append("case 1: return hour")
								.append("==arguments[0];\n")
							.append("case 2: return (arguments[0]<=hour)")
								.append(" && (hour<=arguments[1]);\n")
						.append("case 6:\n")
							.append("date1.setSeconds(arguments[2]);\n")
							.append("date2.setSeconds(arguments[5]);\n")
						.append("case 4:\n")
							.append("var middle = argc >> 1;\n")
							.append("date1.setHours(arguments[0]);\n")
							.append("date1.setMinutes(arguments[1]);\n")
							.append("date2.setHours")
								.append("(arguments[middle]);\n")
							.append("date2.setMinutes")
								.append("(arguments[middle + 1]);\n")
							.append("if(middle == 2) date2.setSeconds(59);\n")
							.append("break;\n")
							.append("default: throw 'timeRange: ")
								.append("bad number of arguments'\n")
						.append("}\n")
						.append("if(isGMT){\n")
							.append("now.setFullYear(now.getUTCFullYear());\n")
							.append("now.setMonth   ")
								.append("(now.getUTCMonth());\n")
							.append("now.setDate    ")
								.append("(now.getUTCDate());\n")
							.append("now.setHours   ")
								.append("(now.getUTCHours());\n")
							.append("now.setMinutes ")
								.append("(now.getUTCMinutes());\n")
							.append("now.setSeconds ")
								.append("(now.getUTCSeconds());\n")
						.append("}\n")
						.append("return (date1<=now) ")
							.append("&& (now<=date2);\n")
						.append("}\n")
				.append(scriptText)
				.append("\nFindProxyForURL(mm3URL, mm3Host);")
				.toString()));
	}
	catch (final Exception ignore)
	{
		// Clearing scriptText makes the next call fetch the script again rather than recompile the
		// same text.
		script=null;
		scriptText=null;
	}
	return script;
}

public final void setRulesEnabled(final boolean b)
{
	// Cleared first; rules are loaded from ruleSpecs only when the new flag, stored by the
	// assignment in the condition, is true.
	rules=null;
	if (rulesEnabled=b)
		rules=(RuleType[])RuleRegistry.registry.load(ruleSpecs);
}

public final void commitDirectories()
{
	// With nothing staged this does nothing; the staged list replaces directories as it is,
	// without normalization.
	if (pendingDirectories!=null)
	{
		directories=pendingDirectories;
		pendingDirectories=null;
	}
}

public final boolean containsDirectory(final File directory)
{
	// Requires directories to be non-null; File.equals is used, so the stored and the given path
	// must have the same form to match.
	for (int l=directories.length; l-->0; )
		if (directories[l].equals(directory))
			return true;
	return false;
}

/**
 * Setzt diese Proxy-Einstellungen auf ihre Startwerte zurück.
 */
public final void resetDefaults()
{
	// Nothing is reset in enterprise mode, and suite mode keeps the cache size, limit, reload and
	// history settings. The default filter and rule entries are ensured in their registries before
	// the specs point to them. Filters end disabled and null, while rules are reloaded from the
	// new specs under the current rulesEnabled flag.
	if (!LicenseManager.enterpriseMode)
	{
		if (!LicenseManager.suiteMode)
		{
			cacheSize=1;
			limit=1;
			forceReload=false;
			keepHistory=false;
		}
		flagD=false;
		useScript=false;
		retryCount=0;
		flagM=false;
		FilterRegistry.registry.ensureDefault(true);
		filterSpecs=new String[]{"default"};
		setFiltersEnabled(false);
		RuleRegistry.registry.ensureDefault(true);
		ruleSpecs=new String[]{"default"};
		setRulesEnabled(rulesEnabled);
	}
}
}
