/**
 * Завершение активации: настройки отмечаются как активированные,
 * обработчику формы передается команда OK.
 *
 */
final class ActivationTask implements Runnable {
    private final ActivationForm form;

    ActivationTask( final ActivationForm form ) {
        this.form = form;
    }

    public final void run() {
        // Marked before the listener is told, so the OK handler already sees the settings as
        // activated.
        ActivationForm.getSettings(form).markSent(true);
        ActivationForm.getListener(form).commandAction(
                ActivationForm.getOkCommand(form), form);
    }

}
