import java.io.UnsupportedEncodingException;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Screen;
import javax.microedition.lcdui.TextBox;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * MIDP-совместимая форма для создания расшифрованного сообщения и его отправки контакту.
 *
 */
public final class SmsComposeForm extends TextBox implements CommandListener {
    protected MIDlet midlet;

    private Screen previousScreen;

    private CommandListener listener;
    private Command returnCommand;
    private Command backCommand;
    private Command okCommand;
    private Command contactSelectedCommand;
    private Command confirmYesCommand;
    private Command confirmNoCommand;
    private Command sendCommand;
    private Command discardCommand;

    private SmsSender sender;

    private ContactSelectScreen contactSelectScreen = null;

    private Contact contact;

    /**
     * Recipient number: taken from the message key in mode 0, otherwise from the selected contact;
     * null when no recipient is chosen.
     */
    private String phoneNumber = null;

    private AppConfig settings;

    /**
     * Text present after construction; Back compares against it to decide whether to offer saving
     * a draft.
     */
    private String initialText;

    private RecordData message;

    /**
     * Position in the drafts list, or -1 when the message is not a draft; read by the form's
     * tasks.
     */
    private int draftIndex;

    /**
     * Режим получателя: 0 - контакт задан, номер телефона взят из сообщения;
     * 1 - контакт не задан, текст загружен из сообщения;
     * 2 - сообщение создается заново.
     */
    private int recipientMode;


    /**
     * Создание формы отправки SMS сообщения. Конструктор заполняет форму
     * данными и создает команды формы, но не отображает ее.
     *
     * @param midlet основное MIDlet приложения
     * @param previousScreen форма, которая будет показана после закрытия текущей формы
     * @param title заголовок формы
     * @param listener внешний обработчик команд (может быть null)
     * @param returnCommand команда возврата (может быть null)
     * @param draftIndex позиция черновика в списке черновиков (-1, если сообщение не черновик)
     * @param message сообщение, на основе которого создается форма (может быть null)
     * @param contact контакт-получатель (может быть null)
     */
    public SmsComposeForm( MIDlet midlet, Screen previousScreen,
                           String title, CommandListener listener,
                           Command returnCommand, int draftIndex ,
                           RecordData message, Contact contact) {
        // Requests up to 65535 characters; the implementation may allow fewer. The box starts
        // empty.
        super(title, null, 65535, TextField.ANY);

        try {
            // Checked exceptions leave through rethrowUnchecked, so the constructor needs no
            // throws clause; a missing midlet or previous screen stops construction.
            if (midlet == null)
	    			throw new Exception( CommonStrings.getMessage("MIDLET_NOT_SPECIFIED") );
			
			if (previousScreen == null)
	    			throw new Exception( CommonStrings.getMessage("PREVIOUS_SCREEN_NOT_SPECIFIED") );

            // сохранение ссылки на основное MIDlet
            this.midlet = midlet;

            // сохранение ссылки на предыдущую форму
            this.previousScreen = previousScreen;

            // установка значения ссылки на объект - обработчике команд формы
            this.listener = listener;

            this.returnCommand = returnCommand;

            // создание команд формы
            this.confirmYesCommand = new Command(CommonStrings.getMessage(
                            "YES"), Command.OK, 1);
            this.confirmNoCommand = new Command(CommonStrings.getMessage(
                            "NO"), Command.CANCEL, 1);

            // Send and discard reuse the Yes/No labels but are separate objects, so commandAction
            // can tell them apart from the draft-saving prompt.
            this.sendCommand = new Command(CommonStrings.getMessage(
                            "YES"), Command.OK, 1);
            this.discardCommand = new Command(CommonStrings.getMessage(
                            "NO"), Command.CANCEL, 1);

            // получение параметров приложения
            this.settings = AppConfig.getInstance();
			// AppConfig.getOrCreate must have run before this form is built.
			if (this.settings == null)
				throw new Exception( CommonStrings.getMessage("SETTINGS_NOT_SPECIFIED") );

            this.sender = SmsSender.getInstance( this.settings.getSmsPort(), this.settings.getSmsDbName() );

            // сохранение контакта-получателя
            this.contact = contact;

            // по умолчанию сообщение создается заново
            recipientMode = 2;

            // установка номера телефона контакта
            try {
                    // если контакт не задан
                if (contact == null && message != null) {
                    // With a message but no contact, its decoded body becomes the text and the
                    // recipient is chosen later.
                    recipientMode = 1;
                    // получение зашифрованного полученного сообщения
                    // и сохранение его расшифрованного
                    setString( CaesarCipher.decodeUtf8(message.getBody()) );
                }

                if (contact != null && message != null) {
                    // With both a contact and a message, the number comes from the message key,
                    // not from the contact.
                    recipientMode = 0;
                    // номер телефона берется из сообщения
                    this.phoneNumber = message.getKey();
                }

                // для сообщения типа 2 - загрузка его расшифрованного текста
                if (message != null && message.getType() == MessageStore.DRAFTS)
                    setString( CaesarCipher.decodeUtf8( message.getBody()) );

            }
            catch( UnsupportedEncodingException e ) {
                throw new Exception( CommonStrings.getMessage("WRONG_CHAR_ENCODING") + " " +
                                                 "UTF-8" );
            }

            // сохранение загруженного в форму текста
            this.initialText = getString();

            // Stored after the text is loaded, because the draft save path reads its id, key,
            // date, sent flag and type.
            this.message = message;

            this.draftIndex = draftIndex;

            // создание команды, сигнализирующей о выборе контакта
            this.contactSelectedCommand = new Command( "ContactSelected", Command.SCREEN, 1);

            // создание команд формы
            this.backCommand = new Command(CommonStrings.getMessage("BACK_MENU_ITEM"), Command.BACK, 1);
            this.okCommand = new Command(CommonStrings.getMessage(
                            "OK"), Command.OK, 1);
            // добавление команд на форму
            this.addCommand(this.backCommand);
            // Only Back and OK are added here; the confirmation commands come back through the
            // alerts that show them.
            this.addCommand(this.okCommand);

            // установка обработчика событий в текущем экземпляре класса--формы
            this.setCommandListener(this);

        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }

    }

    /**
     * Обработка событий команд в интерфейсе <b>CommandListener</b>.
     *
     * @param command объект команды
     * @param displayable {@link Displayable}
     */
    public final void commandAction(final Command command, final Displayable displayable ) {
        // Commands are matched by identity, so each one must be the object this form created.
        if( command == this.okCommand ) {
            // выбор получателя и отправка сообщения
            selectRecipient();
            return;
        }

        if( command == contactSelectedCommand ) {
            // получение выбранного контакта
            contact = (contactSelectScreen != null) ? contactSelectScreen.getSelectedContact() : null;
            if (contact == null)
                phoneNumber = null;
                else {
                    String passwd;

                    // A contact without a password is rejected and cleared, so the next OK starts
                    // selection again; otherwise sending resumes with the contact set.
                    if (( passwd = contact.getPassword() ) == null || passwd.length() == 0) {
                        String contactName = contact.getName();

                    Alerts.show(midlet,
                                    Localizer.getMessage("CONTACT_HAS_NO_PASSWD") + " " + contactName, true, false, true,
                                    this);

                    contact = null;

                        phoneNumber = null;

                    } else
                        selectRecipient();

            }

            return;
        }

        if( command == confirmYesCommand ) {
            // установка режима сохранение сообщения в БД
            boolean savingMode = (message != null) ? message.getType() == MessageStore.DRAFTS : false;

            // формирования объекта исходящего сообщения для сохранения в БД
            RecordData saved;

            // Editing an existing draft keeps its id, key, date, sent flag and type; anything else
            // becomes a new draft, which keeps the message's number only in mode 0.
            try {
                // сохранение изменений уже существующего сообщения
                if (this.message != null && savingMode) {
                    saved = new RecordData(message.getId(),
                                CaesarCipher.encodeUtf8( getString() ),
                                message.getKey(),
                                message.getDate(),
                                message.isSent(),
                                message.getType()
                                );
                } else {
                // если сообщение - новое
                    saved = new RecordData(MessageStore.DRAFTS);
                    saved.setBody( CaesarCipher.encodeUtf8( getString() ) );
                    if( recipientMode == 0 && this.message != null )
                        // номер телефона берется из сообщения
                        saved.setKey( this.message.getKey() );
                    }
                } catch( UnsupportedEncodingException ue ) {
                    // вывод на экран сообщения об ошибке кодирования
                    Alerts.show(
                            midlet,
                        CommonStrings.getMessage("WRONG_CHAR_ENCODING") + " " +
                        "UTF-8",
                        true, false, true, this);

                    // If the text cannot be encoded, no save task is started and the form stays
                    // open.
                    return;
                }


            // вывод сообщения "Подождите" о сохранении сообщения/данных на экран
            Alerts.show( midlet,
                                CommonStrings.getMessage("PLEASE_WAIT"), false, true, false, this );

            // создание нового потока и запуск его на выполнение
            new Thread( new SaveMessageTask( this, savingMode, saved ) ).start();
            // Saving runs on its own thread behind the wait alert; the task gets savingMode
            // together with the record.
            return;
        }

        if( command == confirmNoCommand ) {
            returnToPrevious();
            return;
        }

        if( command == backCommand ) {
            // определение - был ли изменен текст
            boolean saveData = false;

            // The text counts as changed if it differs from initialText, or if there was no
            // initial text and something was typed.
            String currentText = getString();

            // если текст редактирования был изменен - запрос подтверждения
            // его сохранения
            if (initialText != null && currentText != null) {
                if (initialText.compareTo(currentText) != 0)
                    saveData = true;

                } else if ((initialText == null || initialText.length() == 0)
                            && currentText != null && currentText.length() != 0)
                            saveData = true;

            if( saveData ) {
                confirmDiscard();
                return;
            } else {
                // Unchanged text returns without asking; the remaining checks below match nothing
                // for Back.
                returnToPrevious();
            }
        }

        if( command == sendCommand ) {
            sendSms();
            return;
        }

        if( command == discardCommand ) {
            // Declining to send clears the recipient only in modes 1 and 2; in mode 0 the number
            // stays fixed by the message.
            if( recipientMode == 2 || recipientMode == 1 ) {
                contact = null;

                phoneNumber = null;
            }
            showThisForm();
        }
    }


    /**
     * Выбор получателя краткого текстового сообщения (если еще не был
     * выбран).
     * <p>
     * Если контакт не выбран -- загрузка окна выбора контакта. Если номер
     * телефона не определен -- он берется из контакта. <br>Если номер
     * телефона определен -- отправка зашифрованного сообщения.
     */


    private void selectRecipient() {
        // Each call fills one missing piece in order (text, then contact, then phone) and sends
        // once all are set.
        String sms;

        // если текст сообщения не задан
        if ((sms = getString()) == null || sms.length() == 0) {
            Alerts.show(midlet,
                    Localizer.getMessage("SMS_NOT_SPECIFIED"),
                        true, false, true, this);

            return;
        }

        if (contact == null) {
            // чтение записей контактной книги для возможности выбора
            // получателя SMS сообщения
            Alerts.show(midlet, Localizer.getMessage("LOADING_CONTACTS"), false, true, false, null);

            // запуск на выполнение задачи начальной загрузки окна выбора получателя
            new Thread(new OpenContactSelectTask(this)).start();
            // The contactSelectedCommand handler calls this method again once a contact has been
            // chosen.
            return;
        }

        // если телефон получателя еще не определен
        if (phoneNumber == null || phoneNumber.length() == 0) {
            if( contact == null ) {
                // очистка телефонного номера получателя
                phoneNumber = null;

            Alerts.show(midlet, Localizer.getMessage("NO_CONTACT_SELECTED"), true, false, true, this);
                return;
            }

            // получение телефонного номера контакта
            this.phoneNumber = this.contact.getPhone();

            // Now that the number is set, the repeated call goes straight to sendSms.
            if( this.phoneNumber != null && this.phoneNumber.length() > 0 )
                selectRecipient();
                else {
                // очистка телефонного номера получателя и контакта
                phoneNumber = null;

                String contactName = contact.getName();
                // Clearing the contact makes the next OK open the selection again.
                contact = null;

                Alerts.show(midlet,
                        contactName + " " + Localizer.getMessage("CONTACT_HAS_NO_PHONE"),
                        true, false, true, this);

                return;
            }
        // если телефон - задан
        } else sendSms();
    }

    /**
     * Отправка зашифрованного краткого текстового сообщения (получатель
     * определен). На время отправки - отображение информационной заставки.
     */

    private void sendSms() {
        // если телефон получателя не задан
        if( phoneNumber == null || phoneNumber.length() == 0 ) {
            // A recipient needs both a number and a contact; clearing the other one here makes the
            // next OK start selection again.
            Alerts.show(midlet,
                    Localizer.getMessage("NO_PHONE_SELECTED"),
                        true, false, true, this);

            // очистка контакта
            contact = null;

            return;
        }

        // Clearing the number forces the next OK to choose a contact first.
        if (contact == null) {
            Alerts.show(midlet, Localizer.getMessage("NO_CONTACT_SELECTED"), true, false, true, this);

            phoneNumber = null;

            return;
        }

        // вывод на экран сообщения о том, что необходимо подождать,
        // пока сообщение шифруется и отправляется
        Alerts.show(midlet,
                            Localizer.getMessage("PLEASE_WAIT_ENCR_SENDING"), false, true, false, null);

        // создание нового потока
        new Thread( new SendMessageTask( this ) ).start();
    }

    /**
     * Возврат к форме, которая отображалась до появления формы редактирования.
     */

    protected final void returnToPrevious() {
        Display display = Display.getDisplay(this.midlet);
        // previousScreen cannot be null, because the constructor rejects null.
        display.setCurrent(previousScreen);
    }

    protected final void showThisForm() {
        Display display = Display.getDisplay(this.midlet);
        display.setCurrent(this);
    }

    /**
     * Предупреждение пользователя о том, что редактируемый SMS текст был
     * изменен и может быть сохранен.
     */

    private void confirmDiscard() {
        String title = CommonStrings.getMessage("CONFIRMATION");
        String text = Localizer.getMessage("SAVE_DRAFT_CONFIRMATION");
        // Yes and No come back to commandAction as confirmYesCommand and confirmNoCommand.
        Alerts.showConfirmation(
                        midlet, title, text, this,
                        this.confirmYesCommand, this.confirmNoCommand);
    }

    /*
     * Getters and setters for the tasks of this form.
     */
    static AppConfig getSettings(SmsComposeForm form) {
        return form.settings;
    }

    static int getDraftIndex(SmsComposeForm form) {
        return form.draftIndex;
    }

    static CommandListener getListener(SmsComposeForm form) {
        return form.listener;
    }

    static Command getReturnCommand(SmsComposeForm form) {
        return form.returnCommand;
    }

    static Contact getContact(SmsComposeForm form) {
        return form.contact;
    }

    static int getRecipientMode(SmsComposeForm form) {
        return form.recipientMode;
    }

    /**
     * Assigns the given contact as it is; passing null clears it.
     */
    static void clearContact(SmsComposeForm form, Contact contact) {
        form.contact = contact;
    }

    /**
     * Assigns the given number as it is; passing null clears it.
     */
    static void clearPhone(SmsComposeForm form, String phone) {
        form.phoneNumber = phone;
    }

    static SmsSender getSender(SmsComposeForm form) {
        return form.sender;
    }

    static String getPhone(SmsComposeForm form) {
        return form.phoneNumber;
    }

    static RecordData getMessage(SmsComposeForm form) {
        return form.message;
    }

    static void setContactSelectScreen(SmsComposeForm form, ContactSelectScreen screen) {
        form.contactSelectScreen = screen;
    }

    static ContactSelectScreen getContactSelectScreen(SmsComposeForm form) {
        return form.contactSelectScreen;
    }

    static Command getContactSelectedCommand(SmsComposeForm form) {
        return form.contactSelectedCommand;
    }


	/**
	 * Rethrows any Throwable unchanged without a throws clause; the return type only lets callers
	 * write "throw".
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable ex) throws T {
		throw (T) ex;
	}

}
