/*
 * Defines a dialog whose show and dismiss are empty, plus an empty callback interface.
 */
package app.dialog;

public class PromoDialog {
    public interface PromoDialogCallback {
    }

    public void show() {
    }

    public void dismiss() {
    }
}
