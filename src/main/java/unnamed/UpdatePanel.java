/*
 * A tree item for the update page with three sections in order: update progress, update settings
 * and license. Each section receives this item as its owner, and the description is message 624
 * formatted with a fixed argument.
 */
package unnamed;

public class UpdatePanel extends TreeItem implements PageWriter {
    public UpdatePanel(BaseTreeFrame window) {
        super(window);
        super.sections = new BaseOptionsPanel[] {
                             new UpdateProgressPanel(this),
                             new UpdateSettingsPanel(this),
                             new LicensePanel(this) };
    }

    @Override
    public final Object getPageName() {
        return "update";
    }


    @Override
    public final int getTitleKey() {
        return 626;
    }


    @Override
    public final int getHelpKey() {
        return 625;
    }


    @Override
    public final int getPriority() {
        return -1;
    }


    @Override
    public final String getDescription() {
        return Messages.format(624,
                           "2017/431");
    }
}
