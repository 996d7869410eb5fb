/*
 * Runnable that shows the main menu page, built for the owner's start page, in the current GUI.
 */
package unnamed;

final class ReloadTask implements Runnable {

    private MainWindow owner;

    ReloadTask(MainWindow owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        GuiHolder.current.showPage(GuiHolder.current.createPage(PageKeywords.mainMenuPage, owner.startPage));
    }
}
