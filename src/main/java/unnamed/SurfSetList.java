package unnamed;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Array;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.AbstractListModel;
import javax.swing.ComboBoxModel;

/**
 * The surf sets, read from config/surfSet/&lt;name&gt;.surfSet in the work folder (a header line, then
 * one key=value line a stored field, arrays tab-separated); the selected one is the current set.
 */
public final class SurfSetList extends AbstractListModel implements ComboBoxModel
{
	/**
	 * The trailing space separates the header from the version. read compares without it, so any
	 * version is accepted.
	 */
	static final String HEADER="MM3-WebAssistant SurfSet ";
	static final int VERSION=1;

	public final ArrayList<ProxySettings> items=new ArrayList<>();
	/** The index of the current set; both names are the same value. */
	public int selected, selectedIndex;

	static File folder()
	{
		return new File(Settings.current.workDir, "config/surfSet/");
	}

	static File file(final String name)
	{
		return new File(folder(), name+".surfSet");
	}

	/** Reads all sets; writes the default set "Surf Set" when there is none. Selects Settings.surfSet. */
	public void load()
	{
		items.clear();
		// Null when the folder is missing; this counts as no sets.
		final File[] files=folder().listFiles((dir, name) -> name.endsWith(".surfSet"));
		if (files!=null)
			for (File f : files)
			{
				final ProxySettings set=read(f);
				if (set!=null)
					items.add(set);
			}
		// With no readable set, a default one is made and written, so the next start finds a file.
		if (items.isEmpty())
		{
			final ProxySettings set=new ProxySettings();
			set.directories=new File[]{new File(Settings.current.workDir, "Cache")};
			set.refreshAll();
			save(set);
			items.add(set);
		}
		// Sorting changes the indices, so the selection is made after it.
		items.sort((a, b) -> a.name.compareToIgnoreCase(b.name));
		// An unknown name gives -1, which selects the first set.
		select(indexOf(Settings.current.surfSet));
		// The range -1 to size tells listeners that the whole list may have changed.
		fireContentsChanged(this, -1, items.size());
	}

	/** A set read from its file, or null when the file is not a surf set file. */
	static ProxySettings read(final File file)
	{
		try
		{
			final List<String> lines=Files.readAllLines(file.toPath(), StandardCharsets.UTF_8);
			if (lines.isEmpty() || !lines.get(0).startsWith(HEADER.trim()))
				return null;
			final String name=file.getName();
			// The name drops ".surfSet" (8 characters), so "Work.surfSet" gives "Work".
			final ProxySettings set=new ProxySettings(name.substring(0, name.length()-8));
			for (String line : lines.subList(1, lines.size()))
			{
				final int eq=line.indexOf('=');
				// A line with no key before "=" is skipped. An unknown field or a bad value leaves
				// that field at its default.
				if (eq>0)
					try
					{
						final Field f=ProxySettings.class.getField(line.substring(0, eq));
						if (stored(f))
							f.set(set, parse(f.getType(), line.substring(eq+1)));
					}
					catch (final ReflectiveOperationException | RuntimeException ignore)
					{
					}
			}
			// Derived state is rebuilt only after every field is read. The setters are called with
			// the loaded values so their side effects apply.
			set.refreshAll();
			set.refreshOptions();
			set.setProxyEntry(0, set.flagT, set.primaryHost, set.primaryPort);
			set.setProxyEntry(1, set.ftpEnabled, set.ftpHost, set.ftpPort);
			set.setProxyEntry(3, set.secureEnabled, set.secureHost, set.securePort);
			set.setFiltersEnabled(set.filtersEnabled);
			set.setAdvancedRulesEnabled(set.advancedRulesEnabled);
			set.setRulesEnabled(set.rulesEnabled);
			return set;
		}
		catch (final IOException e)
		{
			// An unreadable file counts as no set and is left out of the list.
			return null;
		}
	}

	/** The value of a stored field from its text (arrays tab-separated). */
	static Object parse(final Class<?> type, final String text)
	{
		if (type.isArray())
		{
			// The -1 keeps empty parts, so "a\t\tb" gives three items. Empty text gives an empty
			// array, not one empty item.
			final String[] parts=text.isEmpty() ? new String[0] : text.split("\t", -1);
			final Object array=Array.newInstance(type.getComponentType(), parts.length);
			for (int i=0; i<parts.length; i++)
				Array.set(array, i, parse(type.getComponentType(), parts[i]));
			return array;
		}
		// Numbers and booleans are trimmed. Any boolean text other than "true" (any case) is
		// false, and a bad number throws.
		return type==String.class ? text : type==File.class ? new File(text) : type==int.class ? Integer.valueOf(text.trim())
			: type==long.class ? Long.valueOf(text.trim()) : Boolean.valueOf(text.trim());
	}

	/** The fields a surf set file holds: public instance fields of simple types and their arrays. */
	private static boolean stored(final Field f)
	{
		Class<?> t=f.getType();
		if (t.isArray())
			t=t.getComponentType();
		// Static and final fields are never written or read, and scriptText is left out by name.
		return (f.getModifiers()&(Modifier.STATIC|Modifier.FINAL))==0 && !"scriptText".equals(f.getName())
			&& (t==String.class || t==File.class || t==int.class || t==long.class || t==boolean.class);
	}

	/** Writes config/surfSet/&lt;name&gt;.surfSet. */
	public static void save(final ProxySettings set)
	{
		// Lines end with CRLF; read accepts either line end.
		final StringBuilder out=new StringBuilder(2000).append(HEADER).append(VERSION).append("\r\n");
		for (Field f : ProxySettings.class.getFields())
			try
			{
				final Object value;
				// Null fields are not written, so on reading they keep the constructor's value.
				if (stored(f) && (value=f.get(set))!=null)
				{
					out.append(f.getName()).append('=');
					if (value.getClass().isArray())
						for (int i=0, n=Array.getLength(value); i<n; i++)
							out.append(i>0 ? "\t" : "").append(Array.get(value, i));
					else
						out.append(value);
					out.append("\r\n");
				}
			}
			catch (final IllegalAccessException ignore)
			{
			}
		FilterRegistry.write(file(set.name), out.toString());
	}

	/** Makes the set at that index (or the first) the current one. */
	public void select(final int index)
	{
		// An index out of range becomes 0. Both index fields always hold the same value.
		selected=selectedIndex=index<0 || index>=items.size() ? 0 : index;
		// The global surf set and its name change together. With no sets, both are left as they
		// are.
		if (!items.isEmpty())
			Settings.current.surfSet=(Settings.current.proxySettings=items.get(selected)).name;
	}

	public ProxySettings get(final int index)
	{
		return items.get(index);
	}

	public ProxySettings getSet(final int index)
	{
		return items.get(index);
	}

	public ProxySettings surfSetAt(final int index)
	{
		return items.get(index);
	}

	public String[] surfSetNames()
	{
		final String[] names=new String[items.size()];
		for (int i=names.length; i-->0; )
			names[i]=items.get(i).name;
		return names;
	}

	/** The index of the set of that name, or -1. */
	public int indexOf(final String name)
	{
		for (int i=items.size(); i-->0; )
			if (items.get(i).name.equals(name))
				return i;
		return -1;
	}

	/** The key of the set of that name (its index, -1 when none), and the set of a key (null when none). */
	public int keyFor(final String name) { return indexOf(name); }
	public ProxySettings lookup(final int key) { return key<0 || key>=items.size() ? null : items.get(key); }

	/** Adds a copy of the set under the new name (replacing a set of that name) and returns it. */
	public ProxySettings addCopy(final ProxySettings set, final String name)
	{
		// The copy is not written to a file here, and the list is not sorted again.
		final ProxySettings copy=(ProxySettings)set.clone();
		copy.name=name;
		final int old=indexOf(name);
		if (old>=0)
			items.set(old, copy);
		else
			items.add(copy);
		fireContentsChanged(this, -1, items.size());
		return copy;
	}

	public void removeSet(final int index)
	{
		items.remove(index);
		// Keeps the selection in range after removing the last item.
		if (selected>=items.size())
			select(items.size()-1);
		fireContentsChanged(this, -1, items.size());
	}

	public int getSize()
	{
		return items.size();
	}

	public Object getElementAt(final int index)
	{
		return items.get(index);
	}

	public void setSelectedItem(final Object item)
	{
		select(items.indexOf(item));
		// The range -1, -1 is how a combo box model reports a changed selection.
		fireContentsChanged(this, -1, -1);
	}

	public Object getSelectedItem()
	{
		// Null when there are no sets.
		return items.isEmpty() ? null : items.get(selected);
	}
}
