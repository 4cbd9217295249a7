import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;
import javax.microedition.midlet.MIDlet;

/**
 * Ввод кода активации успешной регистрации.
 *
 */
public final class ActivationForm extends Form implements CommandListener {
    /**
     * Only used to show alerts over this form.
     */
    private MIDlet midlet;

    private RecordData settings;

    private CommandListener listener;

    private TextField codeField;

    private Command okCommand;

    private Command exitCommand;

    /**
     * Создание формы ввода кода активации.
     *
     * @param midlet основное MIDlet приложения
     * @param settings настройки приложения с первоначальным ключом
     * @param listener обработчик команд OK и Exit
     */
    public ActivationForm( MIDlet midlet, RecordData settings, CommandListener listener ) {
        super(CommonStrings.getMessage("ACTIVATION"));

        this.midlet = midlet;
        this.settings = settings;
        this.listener = listener;

        // Input is capped at 64 characters of any kind; only the OK handler checks the content.
        codeField = new TextField(CommonStrings.getMessage("ACTIVATION_CODE"), "", 64, TextField.ANY);
        append(codeField);

        okCommand = new Command(CommonStrings.getMessage("OK"), Command.OK, 1);
        exitCommand = new Command(CommonStrings.getMessage("EXIT"), Command.EXIT, 1);
        addCommand(okCommand);
        addCommand(exitCommand);
        // The form handles its own commands; Exit is handed on to the outer listener in
        // commandAction.
        setCommandListener(this);
    }

    /**
     * Every OK branch shows an alert and returns, so the Exit check below is only reached for
     * other commands.
     */
    public final void commandAction(Command cmd, Displayable d) {
        TextField tf = codeField;
        String activationCode; // код активации, введенный пользователем

        RecordData settings = this.settings;

        if( cmd == okCommand ) {
            // код активации, введенный пользователем
            activationCode = tf.getString();
            // An empty field shows an error and leaves the form open for another try.
            if (activationCode == null || activationCode.length() <= 0) {
                // вывод на экран сообщения об ошибке
                Alerts.show(midlet, CommonStrings.getMessage(
                            "ACTIV_CODE_NOT_SPECIFIED"),
                            true, false, true, this);
                return;
            } else if( checkActivationCode( activationCode, settings.getKey() ) ) {
                // вывод на экран информационного сообщения о том,
                // что подтверждение регистрации выполнено,
                // и теперь активация выполняется
                Alerts.show(midlet,
                        CommonStrings.getMessage("PLEASE_WAIT"), false,
                                    true, false, this);

                // создание нового потока
                new Thread(new ActivationTask( this)).start();

                // Activation continues on ActivationTask's own thread behind the wait alert, and
                // the UI thread returns at once.
                return;
            // если код активации неправильный
            } else {
                Alerts.show(midlet,
                        CommonStrings.getMessage("ACTIV_CODE_INCORRECT"),
                            true, false, true, this);

                return;
            }
        }

        if( cmd == exitCommand ) {
            CommandListener listener = this.listener;
            // What Exit does is left entirely to the outer listener.
            listener.commandAction(exitCommand, this);
        }


    }

    /**
     * Проверка соответствия кода активации первоначальному ключу.
     *
     * @return true, если активаци выполнена - первоначальный ключ и код активации
     * соответствуют друг другу, false - если код активации неправильный
     */
    private boolean checkActivationCode( final String code, final String key ) {

        // код или ключ не заданы
        if( code == null || code.length() <= 0 ||
            key == null || key.length() <= 0 )
            return false;

        // The expected code is built from the key's digits: the digit at position i gets the i-th
        // Fibonacci shift (0, 1, 1, 2, 3, 5, ...) added and is appended in decimal. For key
        // "1290": 1+0, 2+1, 9+1, 0+2 gives "13102".
        String encryptedKey = ""; // зашифрованная версия первоначального ключа

        // сдвиг (ключ шифрования)
        int shift = 0;

        // шаг сдвига
        int stepShift = 1;

        // ожидаемый код активации
        String decodedCode;

        // цикл выполнения шифрования
        for (int i = 0; i < key.length(); i++) {
            try {
                // парсинг строки в значение цифры
                int number = ( Integer.parseInt( new String( key.substring(i, i + 1) ) ) )
                                    + shift;

                // A sum above 9 appends two characters, so the result can be longer than the key.
                encryptedKey += String.valueOf(number);
            } catch (NumberFormatException numberex) {
                // символ не является цифрой - пропускается
            } catch (IndexOutOfBoundsException outofbounds) {
            }

            // сдвиг меняется по последовательности Фибоначчи
            stepShift = shift + stepShift;
            // Runs for every position, so a skipped non-digit still moves the shift on for the
            // next character.
            shift = stepShift - shift;
        }

        // перестановка символов сгенерированного кода активации
        decodedCode = interleaveChars(encryptedKey);

        // сравнение с активационным кодом, введенным пользователем
        if (decodedCode == null || code.compareTo(decodedCode) != 0) {
            // A key without digits gives an empty expected code, which no non-empty entry can
            // match.
            return false;
        }

        return true;
    }

    /**
     * Перестановка символов строки: сначала символы с четными индексами,
     * затем - с нечетными.
     *
     * @param encodedActivationCode исходная строка
     * @return строка с переставленными символами; пустая строка или null
     * возвращаются без изменений
     */
    private static String interleaveChars(final String encodedActivationCode) {
        if (encodedActivationCode == null ||
                            encodedActivationCode.equals("")) {
            return encodedActivationCode;
        }

        // сначала идут символы с четными индексами (0, 2, ...),
        // дальше - с нечетными
        String part1 = "", part2 = "";

        for (int i = 0; i < encodedActivationCode.length(); i++) {
            if (i % 2 != 0) {
                part2 += encodedActivationCode.charAt(i) + "";
            } else {
                part1 += encodedActivationCode.charAt(i) + "";
            }
        }

        // Example: "13102" gives "112" + "30" = "11230".
        return part1 + part2;
    }

    /*
     * Getters for ActivationTask.
     */
    static RecordData getSettings( ActivationForm form ) {
        return form.settings;
    }

    static CommandListener getListener( ActivationForm form ) {
        return form.listener;
    }

    static Command getOkCommand( ActivationForm form ) {
        return form.okCommand;
    }
}
