package de.k621.avr.gps.converter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

import org.assertj.swing.core.GenericTypeMatcher;
import org.assertj.swing.core.matcher.JButtonMatcher;
import org.assertj.swing.finder.WindowFinder;
import org.assertj.swing.fixture.FrameFixture;
import org.assertj.swing.fixture.JCheckBoxFixture;
import org.assertj.swing.fixture.JFileChooserFixture;
import org.assertj.swing.junit.testcase.AssertJSwingJUnitTestCase;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * Drives the window as a user does: Browse..., filters, a button, its save dialog.
 */
public class NMEAConverterTest extends AssertJSwingJUnitTestCase {
	
	private static final String KML = "Create Google Earth KML File (Using $GPGGA Messages)";
	private static final String ELEVATION = "Create Elevationdiagram (Using $GPGGA Nessages)";
	private static final String SPEED = "Create Speeddiagram (Using $GPVTG Messages)";
	
	//Three fixes, one with 4 sattelites and one with a HDOP of 6.0, a fix without position,
	//a bad checksum of each type, a VTG without mode, one with mode N and an empty one
	private static final String LOG =
			"$GPGGA,123519,4807.038,N,01131.000,E,1,08,0.9,545.4,M,46.9,M,,*47\n" +
			"$GPVTG,054.7,T,034.4,M,005.5,N,010.2,K,A*25\n" +
			"$GPGGA,123520,4900.000,N,00130.000,E,1,04,0.9,546.0,M,46.9,M,,*4B\n" +
			"$GPGGA,002153.00,,,,,0,00,99.99,,,,,,*63\n" +
			"$GPVTG,090.0,T,,M,002.0,N,003.7,K*6F\n" +
			"$GPGGA,123521,4807.042,N,01131.020,E,1,08,0.9,547.0,M,46.9,M,,*46\n" +
			"$GPVTG,054.7,T,034.4,M,005.5,N,012.0,K,N*2A\n" +
			"$GPVTG,,T,,M,,N,,K*4E\n" +
			"$GPVTG,054.7,T,034.4,M,005.5,N,020.0,K,A*25\n" +
			"$GPGGA,123522.00,3351.000,S,15112.000,W,2,09,6.0,10.5,M,20.0,M,,*5E\n" +
			"$GPRMC,123519,A,4807.038,N,01131.000,E,022.4,084.4,230394,003.1,W*6A\n";
	
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	
	private FrameFixture window;
	private File log;
	
	@Override
	protected void onSetUp() throws Exception {
		log = folder.newFile("log.nmea");
		Files.writeString(log.toPath(), LOG);
		NMEAConverter.main(new String[0]);
		// main opens the frame, and the finder waits for a frame of that class to show.
		window = WindowFinder.findFrame(NMEAConverter.class).using(robot());
	}
	
	/**
	 * Chooses the log with Browse..., presses the button and answers its save dialog.
	 * @param button    The text of the button
	 * @param name      The name typed into the save dialog
	 * @return The dialog's file chooser, already answered
	 */
	private JFileChooserFixture save(String button, String name){
		window.button(JButtonMatcher.withText("Browse...")).click();
		window.fileChooser().selectFile(log).approve();
		window.button(JButtonMatcher.withText(button)).click();
		JFileChooserFixture dialog = window.fileChooser();
		// A full path puts the output in the temporary folder, whatever folder the dialog is
		// showing.
		dialog.fileNameTextBox().setText(new File(folder.getRoot(), name).getPath());
		dialog.approve();
		return dialog;
	}
	
	private String read(String name) throws Exception {
		// Lets the events queued by the dialog run before the file is read.
		robot().waitForIdle();
		return Files.readString(new File(folder.getRoot(), name).toPath());
	}
	
	private JCheckBoxFixture filter(String text){
		return window.checkBox(new GenericTypeMatcher<JCheckBox>(JCheckBox.class){
			protected boolean isMatching(JCheckBox box){
				return box.getText().equals(text);
			}
		});
	}
	
	@Test
	public void startShowsTheWindowWithItsFilters(){
		window.requireTitle("NMEA Toolbox");
		filter("Discard Invalid Positions").requireSelected();
		filter("Compare Checksums").requireSelected();
		filter("Take only points with at least").requireNotSelected();
		filter("Has a lower HDOP than").requireNotSelected();
	}
	
	@Test
	public void kmlTrackHoldsTheKeptPointsInOrder() throws Exception {
		JFileChooser dialog = save(KML, "track").target();
		window.optionPane().requireMessage("The KML File has been successfully created!").okButton().click();
		String kml = read("track.kml");
		// 01131.000 E gives 11.5167, 4807.038 N gives 48.1173 and 15112.000 W gives -151.2; the
		// checksum filter leaves out the 123521 fix.
		assertTrue(kml, kml.contains("<coordinates> 11.516666666666667,48.1173\n\t\t\t 1.5,49.0\n\t\t\t -151.2,-33.85\n\t\t\t</coordinates>"));
		assertTrue(kml.endsWith("</kml>"));
		//The save dialog shows only folders and KML files
		FileFilter filter = dialog.getFileFilter();
		// No catch-all filter is offered beside the KML one.
		assertEquals(1, dialog.getChoosableFileFilters().length);
		assertTrue(filter.accept(folder.getRoot()) && filter.accept(new File("a.kml")));
		assertFalse(filter.accept(new File("a.csv")));
		//A HDOP below 6 drops the last fix from the track too
		filter("Has a lower HDOP than").check();
		save(KML, "precise");
		window.optionPane().okButton().click();
		assertTrue(read("precise.kml").contains(" 1.5,49.0\n\t\t\t</coordinates>"));
	}
	
	@Test
	public void elevationTableHoldsTimeAndAltitude() throws Exception {
		save(ELEVATION, "elevation");
		// The expected text uses decimal commas, even in the time 123522.00.
		assertEquals("123519;545,4\n123520;546,0\n123522,00;10,5\n", read("elevation.csv"));
	}
	
	@Test
	public void speedTableNumbersTheKeptPoints() throws Exception {
		save(SPEED, "speed");
		// Points are numbered from 1 in the order they are kept; mode N, the empty speed and the
		// bad checksum are dropped.
		assertEquals("1;10,2\n2;3,7\n", read("speed.csv"));
	}
	
	@Test
	public void ggaFiltersDropWhatTheyAreSetFor() throws Exception {
		//Without checksum and validity filters the bad checksum and the fix without position stay
		filter("Compare Checksums").uncheck();
		filter("Discard Invalid Positions").uncheck();
		save(ELEVATION, "all");
		// The fix without position has an empty altitude, which is written as 0,0.
		assertEquals("123519;545,4\n123520;546,0\n002153,00;0,0\n123521;547,0\n123522,00;10,5\n", read("all.csv"));
		//At least 8 sattelites drops the second fix, a HDOP below 6 the last
		filter("Compare Checksums").check();
		filter("Discard Invalid Positions").check();
		filter("Take only points with at least").check();
		window.comboBox(new GenericTypeMatcher<JComboBox>(JComboBox.class){
			protected boolean isMatching(JComboBox combo){
				// The combo box is picked by its 12 items, so another box of that size would match
				// as well.
				return combo.getItemCount() == 12;
			}
		}).selectItem("8");
		filter("Has a lower HDOP than").check();
		save(ELEVATION, "filtered");
		// 123520 has 4 sattelites and 6.0 is not below the limit of 6, which leaves only 123519.
		assertEquals("123519;545,4\n", read("filtered.csv"));
	}
	
	@Test
	public void vtgWithModeNIsKeptOnlyWithoutValidityFilter() throws Exception {
		//Mode N and the empty speed are written now, the bad checksum is still dropped
		filter("Discard Invalid Positions").uncheck();
		save(SPEED, "speed");
		// The empty speed is written as 0,0, and the dropped bad checksum is the 20.0 message.
		assertEquals("1;10,2\n2;3,7\n3;12,0\n4;0,0\n", read("speed.csv"));
	}
	
	@Test
	public void kmlRefusesMissingInputAndExistingOutput() throws Exception {
		window.button(JButtonMatcher.withText(KML)).click();
		// Nothing has been browsed yet, so there is no input file.
		window.optionPane().requireErrorMessage().requireMessage("Please choose a exsisting input file!").okButton().click();
		Files.writeString(new File(folder.getRoot(), "track.kml").toPath(), "old");
		save(KML, "track");
		window.optionPane().requireErrorMessage().requireMessage("Please choose a non-exsisting output file!").okButton().click();
		// The refused output leaves the existing file unchanged.
		assertEquals("old", read("track.kml"));
	}
}
