import static org.junit.Assert.assertEquals;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class MainFormTest
{
	@Test
	public void startShowsTheMainFormWithItsCommands() throws Exception
	{
		SMSCryptLite m = Emulator.start();
		Form main = Emulator.await(m, Form.class);
		assertEquals(SMSCryptLite.getMainForm(m), main);
	}
}
