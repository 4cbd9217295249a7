/*
 * Maps phone numbers to contact identifiers so that an incoming number can be resolved to a
 * contact. The constructor reads every contact of the given RecordList once into a Hashtable, so
 * later changes to the list are not seen by this matcher. lookupCode tries the exact number first.
 * It then tries tail fragments of the number combined with a fixed set of leading digits, and
 * finally the number without its first character.
 */
import java.util.Hashtable;
import java.util.Vector;

/**
 * Класс для быстрого поиска контакта по номеру телефона
 *
 */
public final class PhonePrefixMatcher {
    private RecordList source;

    /**
     * Key is the contact's phone string and value is its id wrapped in an Integer.
     */
    private Hashtable prefixIndex;

    public PhonePrefixMatcher( RecordList list ) {
        try {
            // A missing list is reported with a localized message and rethrown unchecked.
            if (list == null)
            throw new Exception(CommonStrings.getMessage(
                    "DATABASE_NOT_SPECIFIED"));

            this.source = list;

            // индекс "телефон - идентификатор контакта"
            this.prefixIndex = new Hashtable();

            buildIndex();

        } catch( Throwable thr ) {
            throw rethrowUnchecked(thr);
        }
    }


    private void buildIndex() {
        Vector allItems = source.getItems();

        for (int ndx = 0; ndx < allItems.size(); ndx++) {
            Contact c;
            String contactPhone;

            // Null contacts and contacts without a phone are skipped. When two contacts share a
            // phone, the later one wins because put replaces the value.
            if ((c = (Contact)allItems.elementAt(ndx)) != null &&
                        ((contactPhone = c.getPhone()) != null)
                        && contactPhone.length() > 0)
                prefixIndex.put( contactPhone, new Integer( c.getId() ));
        }
    }


    /**
     * Определение идентификатора контакта по входящему номеру телефона
     *
     * @return идентификатор контакта или -1, если контакт не найден
     */
    public final int lookupCode( final String phoneNumber ) {

        if (phoneNumber == null || (phoneNumber.length() == 0)) {
            return -1;
        }

        Integer identifier = (Integer) prefixIndex.get(phoneNumber);
        if (identifier != null)
        // номер телефона идентичен ключу записи - возврат кода записи
        return identifier.intValue();

        String[] tryPrefixes = null;

        try {
            // Each tail drops two leading characters, then one more per step. For "+79161234567"
            // the five tails run from "9161234567" down to "234567". A local number gets eight
            // tails. If the number is too short, substring throws and filling stops early.
            if (phoneNumber.charAt(0) == '+') {
                // "международный" формат номера
                tryPrefixes = new String[5];

                for (int i = 0; i < tryPrefixes.length; i++)
                    tryPrefixes[i] = phoneNumber.substring(i + 2);
            } else {
                // локальный номер телефона
                tryPrefixes = new String[8];

                for (int i = 0; i < tryPrefixes.length; i++)
                    tryPrefixes[i] = phoneNumber.substring(i + 2);
            }
        } catch( Exception e ) {
        }

        // Each tail is tried with every one of these leading strings, empty first, and the first
        // hit wins. For example, "8" + "9161234567" matches a contact stored as "89161234567".
        String[] additionalAreaCodes = new String[] { "", "0", "1",
                        "7", "8", "01", "02", "03", "06", "21",
                        "22" };

        for (int i = 0; i < tryPrefixes.length; i++) {
            String prefix = tryPrefixes[i];

            for (int j = 0; j < additionalAreaCodes.length; j++) {
                String tryKey = additionalAreaCodes[j] + prefix;

                identifier = (Integer) prefixIndex.get(tryKey);
                if (identifier != null)
                    return identifier.intValue();
            }
        }

        // ключ не найден - пробовать избавиться от первого "лишнего"
        // символа - в нашем случае - "+"
        try {
            // As a last resort the first character is dropped, so "+7916..." becomes "7916...".
            String phoneNumberIfErrorRemovePlus = phoneNumber
                    .substring(1);
            identifier = (Integer) prefixIndex
                    .get(phoneNumberIfErrorRemovePlus);

            if (identifier == null)
                return -1;

                return identifier.intValue();

        } catch (IndexOutOfBoundsException indexEx) {
            return -1;
        }
    }


	/**
	 * The cast to T is erased, so ex propagates unchanged whether checked or not. The return type
	 * only lets callers write throw.
	 */
	private static <T extends Throwable> RuntimeException rethrowUnchecked(final Throwable ex) throws T {
		throw (T) ex;
	}


}
