/*
 * Renders the proxy configuration into the shared StringBuilder out, either as a JavaScript object
 * literal (buildScript) or as HTML pages (writeConfigTable, writeBody). writeBody writes a GET
 * form to /config whose input names become the request parameters, and hands the filter sections
 * to writeFilters. The small write helpers append single radios, labels, selects and table rows.
 * Values come from proxySettings and the class-wide DEFAULT_SETTINGS, while the LicenseManager
 * mode flags decide which sections appear. The static showAll flags switch the long rule tables
 * between collapsed and full for every instance.
 */
package unnamed;

import java.io.File;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public final class ConfigPage implements PageWriter, PageSource {

    /**
     * Target of every writer method. buildScript replaces it with a new builder, but the HTML
     * writers only append, so out must already refer to a builder when they run.
     */
    StringBuilder out;
    /**
     * Captured once when the class is initialized, so a later reassignment of Settings.current is
     * not seen here. writeBody's surf-set list reads Settings.current directly instead.
     */
    static final Settings DEFAULT_SETTINGS = Settings.current;
    /**
     * Source of most displayed values. buildScript, writeBody and writeFilters dereference it, so
     * it must be set before any of them runs.
     */
    ProxySettings proxySettings;
    UserPreferences prefs;
    /**
     * These flags are static, so the collapsed or expanded state of each long rule table is shared
     * by all instances. Each starts false, which means collapsed.
     */
    static boolean showAllArchival;
    static boolean showAllAdvertising;
    static boolean showAllSession;
    /**
     * Starts at 0, and the constructor passes that as the default when prefs have no "mode" entry.
     */
    private int mode = 0;
    /**
     * Matches the HTML 4 line break that localize rewrites into XHTML form.
     */
    private static final Pattern BR_PATTERN;
    static {
        showAllArchival = false; showAllAdvertising = false; showAllSession = false;
        BR_PATTERN = Pattern.compile("<br>");
    }

    /**
     * The field initializer has already run at this point, so an absent "mode" key keeps the value
     * 0.
     */
    ConfigPage(final UserPreferences p) {
        mode = p.getInt("mode", mode);
        prefs = p;
    }

    /**
     * Appends to a fresh builder a parenthesized JavaScript object literal. It holds
     * isProfessional, isOffline (the negation of usePrimary), an optional update directory, the
     * two reload-time labels and the surf-set list, in which only the selected set carries
     * select:true.
     */
    final void buildScript() {
        final ProxySettings set = proxySettings;
        int i;
        out = new StringBuilder(0x3e80);
        out.append("({\nisProfessional:").append(LicenseManager.ultimateMode).
                append(",\nisOffline:").append(!set.usePrimary).append(",\n");
        // update is written only while pendingDirectories is non-null, and it then names the first
        // entry of directories, so that array must not be empty.
        if(set.pendingDirectories != null) out.append("update:'").append(set.directories[0]).append("',\n");
        // look up the table positions of the current reload times
        i = 0xd;
        while(i-- > 0 && reloadTimes[i] != set.cacheSize);
        // With no match i is -1; the label is then the first one, as on the settings form.
        final int htmlIndex = Math.max(i, 0);
        i = 0xd;
        final int selectedIndex = DEFAULT_SETTINGS.surfSets.selected;
        while(i-- > 0 && reloadTimes[i] != set.limit);
        // Math.max turns a -1 from the limit search into 0, which is the same fallback
        // findReloadIndex uses.
        out.append("htmlReloadTime:'").append(reloadLabels[htmlIndex]).append("',\ngifReloadTime:'").
                append(reloadLabels[Math.max(i, 0)]).append("',\nsurfSets:[\n");
        // Commas go between entries but not after the last one, so an empty set list yields
        // surfSets:[\n]\n}).
        i = DEFAULT_SETTINGS.surfSets.getSize();
        for(int j = 0; j < i; j++) {
            final String name = DEFAULT_SETTINGS.surfSets.surfSetAt(j).toString();
            out.append("{surfSet:'").append(name).append("'");
            // Only the entry whose position equals the selected index is flagged, and none is
            // flagged if that index is out of range.
            if(selectedIndex == j)
                out.append(", select:true");
            out.append("}");
            if(j < i - 1)
                out.append(",");
            out.append("\n");
        }
        out.append("]\n})");
    }

    /**
     * Renders a two-column table of setting names and values between the standard header and
     * footer. Keys must be Strings and values Entry objects, or the casts fail. A changed entry's
     * name goes in a th cell, any other in a td.
     */
    final void writeConfigTable(final Map map) {
        HtmlWriter.appendHeader(out, new StringBuilder(0x26).
                append("MM3-WebAssistant ").append(LicenseManager.productLabel).
                append(" 2017/431").toString(), '7', null,
                new StringBuilder(0x32).
                append("<a href='/config'>").
                append(Messages.get(0x2c)).append("</a>").toString(),"/");
        out.append("</table><table id='config'>\n");
        final Iterator j = map.entrySet().iterator();
        while(j.hasNext()) {
            Map.Entry entry = (Map.Entry)j.next();
            Entry entry1 = (Entry)entry.getValue();
            out.append("<tr>");
            if(entry1.changed)
                out.append("<th>").append((String)entry.getKey()).append("</th>");
            else
                out.append("<td>").append((String)entry.getKey()).append("</td>");
            out.append("<td>");
            // Example: options {a, b} with current c gives "a b [c]", and with current b gives "a
            // [b] ".
            if(entry1.options != null) {
                String options[] = entry1.options;
                boolean matched = false;
                // the current value is shown in brackets, appended if it is not one of the options
                for(int i = 0; i < options.length; i++) {
                    if(options[i].equals(entry1.current)) {
                        out.append('[').append(entry1.current).append(']');
                        matched = true;
                    } else {
                        out.append(options[i]);
                    }
                    out.append(' ');
                }

                // matched stays false when current equals no option, including when current is
                // null, because String.equals(null) is false.
                if(!matched)
                    out.append('[').append(entry1.current).append(']');
            } else {
                // Without options, the value is written as it is.
                out.append(entry1.current);
            }
            out.append("</td></tr>\n");
        }
        out.append("</table>");
        HtmlWriter.appendFooter(out, "/","/");
    }

    /**
     * Writes the full settings page: a surf-set switcher unless proMode is set, then one GET form
     * whose sections depend on enterpriseMode, ending with a submit button and the footer.
     */
    final void writeBody() {
        HtmlWriter.appendHeader(out, new StringBuilder(0x26).
                append("MM3-WebAssistant ").append(LicenseManager.productLabel).
                append(" 2017/431").toString(), '7', null,
                Messages.get(0x2c),"/");
        // In proMode the header's table is closed without the surf-set switcher.
        if(LicenseManager.proMode)
            out.append("</table>");
        else {
            String sets[] = Settings.current.surfSets.surfSetNames();
            out.append("<tr id='s'><td colspan='2'><h1>").
                    append(Messages.get(0x3e0)).
                    append("</h1><div><form action='/config' method='get' accept-charset='UTF-8'>");
            // The quote inside the name ends the name attribute and adds an onchange handler
            // calling s, defined in the script below, which submits the enclosing form. The set
            // names serve as both option values and labels.
            writeSelect("surfSet' onchange='s(this)", sets, DEFAULT_SETTINGS.surfSets.selected, sets);
            // getElementsByTagName('input')[0] is the first input in the page, which is this
            // submit button when the header holds no input, so with scripting the switch is sent
            // through onchange.
            out.append("<input type='submit' value='").
                    append(Messages.get(0x3d)).
                    append("' /><script language='javascript' type='text/javascript'><!--\ndocument.getElementsByTagName('input')[0].style.display = 'none';\nfunction s(box) {box.parentNode.submit();\n}\n// --></script></form>\n</div></td></tr></table>");
        }
        out.append("<div id='content'>\n<form action='/config' method='get' accept-charset='UTF-8'>\n");
        out.append("<h1>").append(Messages.get(0x3db)).append("</h1>");
        out.append(Messages.get(0x3da));
        out.append("<div><h2>").append(Messages.get(0x3db)).append("</h2><table class='top'><tr><th>");
        // Both radios share the name isOnline and get the ids isOnlineY and isOnlineN, which the
        // labels reference. Yes is checked when usePrimary is true, no otherwise.
        writeYesRadio("isOnline", proxySettings.usePrimary);
        out.append("</th><td>");
        // localize strips a leading "<html>" and converts its line breaks so the text fits inline.
        writeLabel("isOnlineY", localize(0x3d7));
        out.append("</td></tr><tr><th>");
        writeNoRadio("isOnline", proxySettings.usePrimary);
        out.append("</th><td>");
        writeLabel("isOnlineN", localize(0x3d9));
        out.append("</td></tr></table>\n");
        if(LicenseManager.enterpriseMode) {
            // Thirteen localized labels for the reload options, parallel by index to reloadLabels,
            // whose entries are the submitted values. writeSelect reads one label per entry of
            // reloadLabels, so that array may have at most these 13 entries.
            String reloadTimeLabels[] = {
                    Messages.get(0x423), Messages.get(0x421), Messages.get(0x41f), Messages.get(0x41e), Messages.get(0x41d), Messages.get(0x41c),
                    Messages.get(0x41b), Messages.get(0x41a), Messages.get(0x419), Messages.get(0x418), Messages.get(0x417), Messages.get(0x416), Messages.get(0x414)
            };
            out.append("<h2>").append(Messages.get(0x3d5)).append("</h2><table>");
            // The preselected option is the highest index whose reloadTimes entry equals
            // cacheSize, or the first option when none does.
            writeSelectRow("htmlReloadTime", reloadLabels, findReloadIndex(proxySettings.cacheSize),
                    Messages.get(0x3d4) + " <img src='16.png' alt='' />", reloadTimeLabels);
            writeSelectRow("gifReloadTime", reloadLabels, findReloadIndex(proxySettings.limit),
                    Messages.get(0x3d3) + " <img src='35.png' alt='' />", reloadTimeLabels);
            out.append("</table>");
        }
        out.append("</div>\n<h1>").append(Messages.get(0x3d1)).append("</h1><div>");
        // Each directory is written by its toString form, one per line, and an empty array leaves
        // the section empty.
        final File files[] = proxySettings.directories;
        for(int i = 0; i < files.length; i++)
            out.append(files[i]).append("<br />");

        out.append("</div>\n<h1>").append(Messages.get(0x3b8)).append("</h1>").
                append(Messages.get(0x3b6)).append("<div><h2>").
                append(Messages.get(0x3b5)).append("</h2><table>");
        writeBoolRow("isLocalLinkOffline", proxySettings.primaryEnabled, 0x3b3);
        writeBoolRow("isLocalLinkOnline", proxySettings.secondaryEnabled, 0x3b2);
        out.append("</table></div>\n<h1>").append(Messages.get(0x3aa)).append("</h1>").
                append(Messages.get(0x3a8)).append("<div><h2>").
                append(Messages.get(0x3a7)).append("</h2><table>");
        writeBoolRow("isMark", proxySettings.rulesFlag, 0x3a6);
        out.append("</table></div>\n");
        if(LicenseManager.enterpriseMode) {
            out.append("<h1>").append(Messages.get(0x38d)).append("</h1>").
                    append(Messages.get(0x38c)).append("<div><h2>").
                    append(Messages.get(0x38b)).append("</h2><table>");
            // retryCount is used as a position in prefetchDepths, not compared with the values it
            // holds.
            writeNumberSelectRow("prefetchDepth", prefetchDepths, proxySettings.retryCount);
            out.append("</table><h2>").append(Messages.get(0x389)).append("</h2>");
            // These label ids are parallel to prefetchFollowLabels. writeRadios reads one per
            // name, so that array may have at most four entries.
            final int followLabelIds[] = {
                    0x388, 0x387, 0x386, 0x385
            };
            // The radio at position timeoutCount is checked, and any value outside the names'
            // range leaves all of them unchecked.
            writeRadios("prefetchFollow", prefetchFollowLabels, followLabelIds, proxySettings.timeoutCount);
            out.append("</div>\n");
        }
        writeFilters();
        if(LicenseManager.enterpriseMode) {
            out.append("<h1>").append(Messages.get(0x303)).append("</h1>").
                    append(Messages.get(0x301)).append("<div><h2>").
                    append(Messages.get(0x300)).append("</h2><table>");
            // The history options are read from DEFAULT_SETTINGS, not from proxySettings.
            writeBoolRow("isHistoryOnline", DEFAULT_SETTINGS.historyOnline, 0x2ff);
            writeBoolRow("isHistoryFileNotFound", DEFAULT_SETTINGS.historyFileNotFound, 0x2fa);
            out.append("</table><h2>").append(Messages.get(0x2f9)).append("</h2><table>");
            writeBoolRow("isHistoryOffline", DEFAULT_SETTINGS.historyOffline, 0x2f8);
            writeBoolRow("isHistoryOfflineFormPost", DEFAULT_SETTINGS.historyOfflineFormPost, 0x2f7);
            writeBoolRow("isHistoryOfflineFormGet", DEFAULT_SETTINGS.historyOfflineFormGet, 0x2f6);
            out.append("</table></div>\n");
        }
        out.append("<input type='submit' value='").
                append(Messages.get(0x3e9)).append("' /></form></div>\n");
        HtmlWriter.appendFooter(out, "/","/");
    }

    /**
     * Writes the archival, advertising and session filter sections. When a section's spec is null
     * it shows message 0x29 built from a surf-set page key. Otherwise it shows an on/off row and,
     * when rules are found, a table. More than 10 rules collapse behind a view link unless the
     * matching static flag is set.
     */
    private void writeFilters() {
        out.append("<h1>").append(Messages.get(0x37a)).append("</h1><div><table>\n");
        writeBoolRow("isStore", proxySettings.flagL, 0x378);
        // In proMode only the isStore row is shown, and the gzip row and archival filter are
        // skipped.
        if(LicenseManager.proMode) {
            out.append("</table>");
        } else {
            writeBoolRow("isGZip", proxySettings.flagM, 0x376);
            if(proxySettings.filterNames == null)
                out.append("</table>").
                        append(Messages.format(0x29, DEFAULT_SETTINGS.findKey(PageKeywords.surfSetPage, "archivalFilter")));
            else {
                writeBoolRow("isArchivalFilter", proxySettings.advancedRulesEnabled, 0x28);
                out.append("</table>");
                AdvancedRule advancedRule[];
                // Archival rules always come from the registry, while the advertising and session
                // sections first use the rule arrays already held by proxySettings.
                if((advancedRule = (AdvancedRule[])AdvancedRegistry.registry.
                        lookup(proxySettings.filterNames)) != null) {
                    // long lists are collapsed unless expanded by the user
                    if(advancedRule.length > 10) {
                        // The link requests the opposite of the current state: no when expanded,
                        // yes when collapsed. For example, 11 rules shown collapsed give
                        // ?viewArchival=yes.
                        out.append("<a href='?viewArchival=");
                        if(showAllArchival)
                            out.append("no'>").append(Messages.get(0x26));
                        else
                            out.append("yes'>").append(Messages.get(0x27));
                        out.append("</a>");
                    }
                    // Lists of 10 or fewer rules are always shown in full, with no link.
                    if(advancedRule.length <= 10 || showAllArchival) {
                        out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").
                                append(Messages.get(0x370)).append("</th><th>").append(Messages.get(0x352)).
                                append("</th><th>").append(Messages.get(0x351)).append("</th><th>").
                                append(Messages.get(0x350)).append("</th></thead></tr>");
                        for(int i = 0; i < advancedRule.length; i++) {
                            final AdvancedRule rule = advancedRule[i];
                            out.append("<tr");
                            // Odd-indexed rows, that is the 2nd, 4th and so on, get a shaded
                            // background.
                            if(i % 2 == 1)
                                out.append(" bgcolor='#F0F8FF'");
                            // columnIndex must be a valid index into
                            // ArchivalFilterDialog.columnChoices.
                            out.append("><th>").append(ArchivalFilterDialog.columnChoices[rule.columnIndex]).
                                    append("</th><td>");
                            rule.writeName(out);
                            out.append("</td><td>");
                            rule.writeValue(out);
                            out.append("</td><td>");
                            rule.writeDetail(out);
                            out.append("</td></tr>");
                        }
                        out.append("</table>");
                    }
                }
            }
        }
        out.append("</div>\n");
        // The advertising section appears only in enterpriseMode.
        if(LicenseManager.enterpriseMode) {
            out.append("<h1>").append(Messages.get(0x369)).append("</h1><div>");
            if(proxySettings.filterSpecs == null)
                out.append(Messages.format(0x29, DEFAULT_SETTINGS.findKey(PageKeywords.surfSetPage, "advertisingFilter")));
            else {
                out.append("<table>");
                writeBoolRow("isAdvertisingFilter", proxySettings.filtersEnabled, 0x363);
                out.append("</table>");
                FilterRule filterRule[];
                // The held filters array takes precedence, and the registry is asked only when it
                // is null. A null lookup result leaves just the on/off row.
                if((filterRule = proxySettings.filters) == null)
                    filterRule = (FilterRule[])FilterRegistry.registry.
                            lookup(proxySettings.filterSpecs);
                if(filterRule != null) {
                    if(filterRule.length > 10) {
                        out.append("<a href='?viewAdvertising=");
                        if(showAllAdvertising)
                            out.append("no'>").append(Messages.get(0x26));
                        else
                            out.append("yes'>").append(Messages.get(0x27));
                        out.append("</a>");
                    }
                    if(filterRule.length <= 10 || showAllAdvertising) {
                        out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").
                                append(Messages.get(0x352)).append("</th><th>").
                                append(Messages.get(0x351)).append("</th><th>").
                                append(Messages.get(0x350)).append("</th></thead></tr>");
                        for(int k = 0; k < filterRule.length; k++) {
                            FilterRule filterRule1 = filterRule[k];
                            out.append("<tr");
                            if(k % 2 == 1)
                                out.append(" bgcolor='#F0F8FF'");
                            out.append("><td>");
                            filterRule1.writeName(out);
                            out.append("</td><td>");
                            filterRule1.writeValue(out);
                            out.append("</td><td>");
                            filterRule1.writeDetail(out);
                            out.append("</td></tr>");
                        }
                        out.append("</table>");
                    }
                }
            }
            out.append("</div>\n");
        }
        // The session section is written in every license mode.
        out.append("<h1>").append(Messages.get(0x360)).append("</h1><div>");
        if(proxySettings.ruleSpecs == null)
            out.append(Messages.format(0x29, DEFAULT_SETTINGS.findKey(PageKeywords.surfSetPage, "sessionFilter")));
        else {
            out.append("<table>");
            writeBoolRow("isSessionFilter", proxySettings.rulesEnabled, 0x35a);
            out.append("</table>");
            RuleType ruleType[];
            if((ruleType = proxySettings.rules) == null)
                ruleType = (RuleType[])RuleRegistry.registry.
                        lookup(proxySettings.ruleSpecs);
            if(ruleType != null) {
                if(ruleType.length > 10) {
                    out.append("<a href='?viewSession=");
                    if(showAllSession)
                        out.append("no'>").append(Messages.get(0x26));
                    else
                        out.append("yes'>").append(Messages.get(0x27));
                    out.append("</a>");
                }
                if(ruleType.length <= 10 || showAllSession) {
                    // Session tables have two extra columns: the column choice and the rule's
                    // getExtra text.
                    out.append("<table cellpadding='0' cellspacing='0' class='box'><tr><thead><th>").
                            append(Messages.get(0x352)).append("</th><th>").
                            append(Messages.get(0x351)).append("</th><th>").
                            append(Messages.get(0x350)).append("</th><th>").
                            append(Messages.get(0x34c)).append("</th><th>").
                            append(Messages.get(0x34b)).append("</th></thead></tr>");
                    for(int l = 0; l < ruleType.length; l++) {
                        RuleType ruleType1 = ruleType[l];
                        out.append("<tr");
                        if(l % 2 == 1)
                            out.append(" bgcolor='#F0F8FF'");
                        out.append("><td>");
                        ruleType1.writeName(out);
                        out.append("</td><td>");
                        ruleType1.writeValue(out);
                        out.append("</td><td>");
                        ruleType1.writeDetail(out);
                        // columnIndex must be a valid index into
                        // SessionFilterDialog.columnChoices.
                        out.append("</td><td>").append(SessionFilterDialog.columnChoices[ruleType1.columnIndex]).
                                append("</td><td>").append(ruleType1.getExtra()).append("</td></tr>");
                    }
                    out.append("</table>");
                }
            }
        }
        out.append("</div>\n");
    }

    /**
     * Returns the highest index in 0 to 12 whose reloadTimes entry equals l, or 0 when none does,
     * so an unmatched value preselects the first option. For example, a single match at index 3
     * returns 3.
     */
    private static int findReloadIndex(final long l) {
        int i = 0xd;
        while (i-- > 0) if(reloadTimes[i] == l) return i;
        return 0;
    }

    /**
     * Writes one radio per name, all sharing the name s, each with id s plus the name and with the
     * name as its value. The one at position i is checked, and labelIds must have at least
     * names.length entries.
     */
    private void writeRadios(final String s, final String names[], final int labelIds[], final int i) {
        for(int j = 0; j < names.length; j++) {
            out.append("<input type='radio' id='").append(s).append(names[j]).
                    append("' name='").append(s).append("' value='").append(names[j]).append('\'');
            if(i == j)
                out.append(" checked='checked'");
            out.append(" /><label for='").append(s).append(names[j]).append("'>").
                    append(Messages.get(labelIds[j])).append("</label><br />\n");
        }
    }

    /**
     * Writes a table row whose two radios share the name s, with exactly one checked: yes when
     * flag is true. The labels use the ids s+Y and s+N, which match the ids the radio writers
     * create.
     */
    private void writeBoolRow(final String s, final boolean flag, final int i) {
        out.append("<tr><th>").append(Messages.get(i)).append("</th><td>");
        writeYesRadio(s, flag);
        writeLabelKey(s + "Y", 0x2b);
        writeNoRadio(s, flag);
        writeLabelKey(s + "N", 0x2a);
        out.append("</td></tr>\n");
    }

    /**
     * The id is s followed by Y, the counterpart of the N that writeNoRadio uses, so the two stay
     * distinct under one name.
     */
    private void writeYesRadio(final String s, final boolean flag) {
        out.append("<input type='radio' id='").append(s).append("Y' name='").
                append(s).append("' value='yes'");
        if(flag)
            out.append(" checked='checked'");
        out.append(" />");
    }

    private void writeLabelKey(final String s, final int i) {
        writeLabel(s, Messages.get(i));
    }

    private void writeLabel(final String id, final String text) {
        out.append("<label for='").append(id).append("'>").append(text).append("</label>");
    }

    private void writeNoRadio(final String s, final boolean flag) {
        out.append("<input type='radio' id='").append(s).append("N' name='").
                append(s).append("' value='no'");
        if(!flag)
            out.append(" checked='checked'");
        out.append(" />");
    }

    private void writeSelectRow(final String s, final String values[], final int i, final String label, final String labels[]) {
        out.append("<tr><th>").append(label).append("</th><td>");
        writeSelect(s, values, i, labels);
        out.append("</td></tr>\n");
    }

    /**
     * Option values come from values and the visible text from labels at the same position, so
     * labels must be at least as long. Only position i is selected, and none is when i is out of
     * range.
     */
    private void writeSelect(final String s, final String values[], final int i, final String labels[]) {
        out.append("<select name='").append(s).append("' size='1'>");
        for(int j = 0; j < values.length; j++) {
            out.append("<option value='").append(values[j]).append('\'');
            if(i == j)
                out.append(" selected='selected'");
            out.append('>').append(labels[j]).append("</option>");
        }
        out.append("</select>");
    }

    /**
     * Works like writeSelect, but each number serves as both value and text, and the row header is
     * message 0x38a.
     */
    private void writeNumberSelectRow(final String s, final int values[], final int i) {
        out.append("<tr><th>").append(Messages.get(0x38a)).
                append("</th><td><select name='").append(s).append("' size='1'>");
        for(int j = 0; j < values.length; j++) {
            out.append("<option value='").append(values[j]).append('\'');
            if(i == j)
                out.append(" selected='selected'");
            out.append('>').append(values[j]).append("</option>");
        }
        out.append("</select></td></tr>\n");
    }

    // messages starting with "<html>" are stripped of that prefix and get XHTML line breaks
    private static String localize(final int i) {
        String s;
        // substring(6) drops exactly the six characters of "<html>"; for example, "<html>a<br>b"
        // becomes "a<br />b".
        if((s = Messages.get(i)).startsWith("<html>"))
            return BR_PATTERN.matcher(s.substring(6)).replaceAll("<br />");
        else
            return s;
    }


}
