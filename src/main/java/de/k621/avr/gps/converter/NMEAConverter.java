/*
 * Swing window that reads a text file of NMEA sentences line by line and turns selected sentences
 * into either a KML path or a semicolon-separated CSV table. The constructor builds the form. The
 * browse button stores an input path, and each of the three export buttons then runs its own
 * handler, which asks for a new output file, streams the input, filters every line and writes the
 * lines that survive. The handlers share the filter widgets: sentence prefix, optional checksum
 * test through isValidMsg, and the validity flag, with the satellite and HDOP limits applied to
 * GGA lines only. Files are released in finally through closeFile, so an error shown in a dialog
 * still closes them.
 */
package de.k621.avr.gps.converter;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;

import javax.swing.DefaultComboBoxModel;
import javax.swing.GroupLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.UIManager;

/**
 * Holds no state beyond its widgets; the export handlers read the path field and the filter
 * settings at the moment a button is clicked.
 */
public class NMEAConverter extends javax.swing.JFrame {
	
	public NMEAConverter(){
		super();
        try {
            // The look and feel is set before any component exists so the widgets pick it up; if
            // it cannot be loaded the stack trace is printed and the default look stays.
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Must run after the look and feel call and before the frame is shown, since every handler
        // reads fields created here.
        initComponents();
    }
	
	/**
	 * Creates every widget, sets texts and default filter states, wires the four buttons to their
	 * handlers and arranges everything with a GroupLayout.
	 */
	private void initComponents() {

		txtInput = new JTextField();
		lblTitle = new JLabel();
		lblInput = new JLabel();
		btnBrowseInput = new JButton();
		btnKML = new JButton();
		lblFilter = new JLabel();
		chkValid = new JCheckBox();
		chkChecksum = new JCheckBox();
		btnElevationTable = new JButton();
		btnSpeed = new JButton();
		chkSat = new JCheckBox();
		lblSats = new JLabel();
		comSats = new JComboBox();
		chkHdop = new JCheckBox();
		comHdop = new JComboBox();

		lblInfo2 = new javax.swing.JLabel();
		jSeparator1 = new javax.swing.JSeparator();
		jSeparator2 = new javax.swing.JSeparator();
		lblHomepage = new javax.swing.JLabel();
		lblAuthor = new javax.swing.JLabel();

		// Closing the window ends the whole application.
		setDefaultCloseOperation(javax.swing.WindowConstants.EXIT_ON_CLOSE);
		setTitle("NMEA Toolbox");
		setCursor(new java.awt.Cursor(java.awt.Cursor.DEFAULT_CURSOR));
		setResizable(false);

		// Not editable, so the path can only come from the browse dialog; the placeholder text is
		// normally no existing file, so the KML export rejects it and the CSV exports fail when
		// opening it.
		txtInput.setEditable(false);
		txtInput.setText("Please choose a file...");

		lblTitle.setFont(new java.awt.Font("Candara", java.awt.Font.PLAIN, 36));
		lblTitle.setHorizontalAlignment(SwingConstants.CENTER);
		lblTitle.setText("NMEA Toolbox V1.0");

		lblInput.setLabelFor(txtInput);
		lblInput.setText("Select Input File:");

		btnBrowseInput.setText("Browse...");
		// Each listener only forwards the event to a private handler method of this frame.
		btnBrowseInput.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnBrowseInputActionPerformed(evt);
			}
		});

		btnKML.setText("Create Google Earth KML File (Using $GPGGA Messages)");
		btnKML.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnKMLActionPerformed(evt);
			}
		});

		lblFilter.setText("Select Filters :");

		// Validity and checksum filters start switched on, while the satellite and HDOP filters
		// start off.
		chkValid.setSelected(true);
		chkValid.setText("Discard Invalid Positions");

		chkChecksum.setSelected(true);
		chkChecksum.setText("Compare Checksums");

		btnElevationTable.setText("Create Elevationdiagram (Using $GPGGA Nessages)");
		btnElevationTable
				.addActionListener(new java.awt.event.ActionListener() {
					public void actionPerformed(
							java.awt.event.ActionEvent evt) {
						btnElevationTableActionPerformed(evt);
					}
				});

		btnSpeed.setText("Create Speeddiagram (Using $GPVTG Messages)");
		btnSpeed.addActionListener(new java.awt.event.ActionListener() {
			public void actionPerformed(java.awt.event.ActionEvent evt) {
				btnSpeedActionPerformed(evt);
			}
		});

		chkSat.setText("Take only points with at least");

		lblSats.setLabelFor(chkSat);
		lblSats.setText("Sattelites");

		// Entries are "1" to "12" at indexes 0 to 11; the handlers turn an index into a satellite
		// count by adding 1.
		comSats.setModel(new DefaultComboBoxModel(new String[] { "1", "2", "3",
				"4", "5", "6", "7", "8", "9", "10", "11", "12" }));

		chkHdop.setText("Has a lower HDOP than");

		// The handlers map index n to the limit 1 + 2.5 * n, so the five entries give 1.0, 3.5,
		// 6.0, 8.5 and 11.0.
		comHdop.setModel(new DefaultComboBoxModel(new String[] { "1.0 (Best)", "3.5",
				"6", "8.5", "11 (Worst)" }));
		// Index 2 preselects the limit 6.0.
		comHdop.setSelectedIndex(2);

		lblInfo2.setText("GGA Messages only:");
		
		
		lblHomepage.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
		lblHomepage.setText("nmea-toolbox.example");

		lblAuthor.setFont(new java.awt.Font("Tahoma", java.awt.Font.BOLD, 14)); // NOI18N
		lblAuthor.setText("Jane Doe");

		// Horizontal layout: one column inside container gaps where the wide buttons, title and
		// separators stretch, while the filter rows and the path row keep their preferred widths.
		javax.swing.GroupLayout layout = new javax.swing.GroupLayout(
				getContentPane());
		getContentPane().setLayout(layout);
		layout
				.setHorizontalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.LEADING)
														.addComponent(
																chkChecksum)
														.addGroup(
																layout
																.createSequentialGroup()
																.addComponent(chkSat)
																
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(comSats, GroupLayout.PREFERRED_SIZE, GroupLayout.DEFAULT_SIZE, GroupLayout.PREFERRED_SIZE)
																
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(lblSats))
														.addGroup(
																layout
																.createSequentialGroup()
																.addComponent(chkHdop)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																.addComponent(comHdop, GroupLayout.PREFERRED_SIZE, 90, GroupLayout.PREFERRED_SIZE))
														.addComponent(
																btnSpeed,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE)
														.addComponent(
																lblTitle,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE)
														.addComponent(
																btnElevationTable,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE)
														.addComponent(
																btnKML,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																Short.MAX_VALUE)
														.addComponent(lblInfo2).addComponent(lblFilter).addComponent(
																chkValid)
														.addGroup(javax.swing.GroupLayout.Alignment.TRAILING, layout.createSequentialGroup()
																.addComponent(lblAuthor)
																.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED, 137, Short.MAX_VALUE)
																.addComponent(lblHomepage))
														.addComponent(
																jSeparator1, javax.swing.GroupLayout.Alignment.TRAILING,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE)
														.addGroup(
																layout
																		.createParallelGroup(
																				javax.swing.GroupLayout.Alignment.TRAILING,
																				false)
																		.addComponent(
																				lblInput,
																				javax.swing.GroupLayout.Alignment.LEADING)
																		.addGroup(
																				layout
																						.createSequentialGroup()
																						.addComponent(
																								txtInput,
																								javax.swing.GroupLayout.DEFAULT_SIZE,
																								213,
																								Short.MAX_VALUE)
																						.addPreferredGap(
																								javax.swing.LayoutStyle.ComponentPlacement.RELATED)
																						.addComponent(
																								btnBrowseInput)))
														.addComponent(
																jSeparator2,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																301,
																Short.MAX_VALUE))
										.addContainerGap()));
		// Vertical layout: title, author row, separator, input row, separator, a flexible gap, the
		// filters, then the three export buttons with fixed gaps of 18 and 15 pixels.
		layout
				.setVerticalGroup(layout
						.createParallelGroup(
								javax.swing.GroupLayout.Alignment.LEADING)
						.addGroup(
								layout
										.createSequentialGroup()
										.addContainerGap()
										.addComponent(lblTitle)
										.addPreferredGap(javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(layout.createParallelGroup(javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(lblHomepage)
												.addComponent(lblAuthor))
												
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jSeparator2,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												10,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblInput)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
														.createParallelGroup(
																javax.swing.GroupLayout.Alignment.BASELINE)
														.addComponent(
																btnBrowseInput)
														.addComponent(
																txtInput,
																javax.swing.GroupLayout.PREFERRED_SIZE,
																javax.swing.GroupLayout.DEFAULT_SIZE,
																javax.swing.GroupLayout.PREFERRED_SIZE))
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(jSeparator1,
												javax.swing.GroupLayout.PREFERRED_SIZE,
												10,
												javax.swing.GroupLayout.PREFERRED_SIZE)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED,
												javax.swing.GroupLayout.DEFAULT_SIZE,
												Short.MAX_VALUE)
										.addComponent(lblFilter).addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.UNRELATED)
										.addComponent(chkValid).addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(chkChecksum).addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(lblInfo2).addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
												.createParallelGroup(
														 javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(chkSat)
												.addComponent(
														comSats,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(lblSats)
										)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addGroup(
												layout
												.createParallelGroup(
														javax.swing.GroupLayout.Alignment.BASELINE)
												.addComponent(
														comHdop,
														javax.swing.GroupLayout.PREFERRED_SIZE,
														javax.swing.GroupLayout.DEFAULT_SIZE,
														javax.swing.GroupLayout.PREFERRED_SIZE)
												.addComponent(chkHdop)
										)
										.addGap(18,18,18)
										.addComponent(btnKML)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnElevationTable)
										.addPreferredGap(
												javax.swing.LayoutStyle.ComponentPlacement.RELATED)
										.addComponent(btnSpeed).addGap(15, 15,
												15)));
		// Sizes the window to the preferred sizes; as it is not resizable, this is its final size.
		pack();
	}
	
	/**
	 * Generates the KML-File from the given input.
	 * @param evt
	 */
	private void btnKMLActionPerformed(java.awt.event.ActionEvent evt) {
		// Both start as null so the finally block closes only what was actually opened.
		BufferedReader input = null;
		BufferedWriter output = null;
		try{
			//Ask for and check the input
			if(!new File(txtInput.getText()).exists()){
				// Checked before the save dialog so the user is not asked for an output when the
				// input is missing.
				throw new IOException("Please choose a exsisting input file!");
			}
			//Get the output
			JFileChooser fileChooser = new JFileChooser();
			
			// Only kept if the dialog is cancelled, and that branch throws, so later code always
			// sees a real path.
			String outFile = "NO_FILE";
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(new FileTypeFilter("kml"));
			// The filter hides other files in the dialog but the user can still type any name,
			// hence the extension check below.
			if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				outFile = fileChooser.getSelectedFile().getAbsolutePath();
				if(!outFile.endsWith(".kml")){
					// For example a typed name "track" becomes "track.kml"; the existence test
					// below runs on this final name.
					outFile += ".kml";
				}
			}
			else{
				throw new IOException("No Output file was selected");
			}
			//Check if the outputfile already exsists
			if(new File(outFile).exists()){
				// Refusing an existing file means the handler never overwrites earlier output.
				throw new IOException("Please choose a non-exsisting output file!");
			}
			//Open files
			input = new BufferedReader(new FileReader(new File(txtInput.getText()))); 
			// The input is opened first, so if it cannot be read no empty output file is created.
			output = new BufferedWriter(new FileWriter(new File(outFile)));
			//Write header
			output.write("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n"+
						"<kml xmlns=\"http://earth.google.com/kml/2.1\">\n"+
						"	<Placemark>\n"+
						"		<name>GPS Tracked Path</name>\n"+
						"		<description>Created on ::DATUM:: with NMEA-Toolbox by SampleUser :: www.nmea-toolbox.example</description>\n"+
						"		<Style id=\"redLine\">\n"+
						"			<LineStyle>\n"+
						"				<color>ff0060ff</color>\n"+
						"				<width>4</width>\n"+
						"			</LineStyle>\n"+
						"		</Style>\n"+
						"		<styleUrl>#redLine</styleUrl>\n"+
						"		<LineString>\n"+
						"			<extrude>0</extrude>\n"+
						"			<tessellate>1</tessellate>\n"+
						"			<altitudeMode>clampToGround</altitudeMode>\n"+
						"			<coordinates>");
			//Go through input
			String inLine =input.readLine(); 
			
			// The first line is read before the loop; reading stops at end of file or at the first
			// empty line, and lines after that are ignored.
			while(inLine != null && !inLine.isEmpty()){
				// Each test below can only set the flag, so a line is written only if every
				// enabled test passes.
				boolean discardMessage = false;
				//Discard wrong messages:
				//Discard if there's not a $GPGGA message
				if(!inLine.startsWith("$GPGGA")){
					discardMessage = true;
				}
				//Discard if the checksum doesn't match
				if(!discardMessage && chkChecksum.isSelected()){
					// The checksum is only computed for lines that already have the $GPGGA prefix.
					discardMessage = !isValidMsg(inLine);
				}
				
				if(!discardMessage){
					// A GGAMessage is built only after the prefix and checksum tests pass.
					GGAMessage curMsg = new GGAMessage(inLine);
					//Discard if the point is not valid
					if(chkValid.isSelected() && !curMsg.isValid()){
						discardMessage = true;
					}
					//Discard if the no. of visible sattelites is low
					if(chkSat.isSelected() && !curMsg.hasSattelites(comSats.getSelectedIndex()+1)){
						// With the first combo entry selected this passes 0 + 1 = 1.
						discardMessage = true;
					}
					//Discard if the HDOP is too high
					if(chkHdop.isSelected() && !curMsg.hasLowerHdopThan((float) (1+2.5*comHdop.getSelectedIndex()))){
						// With the default entry, index 2, the limit passed is 1 + 2.5 * 2 = 6.0.
						discardMessage = true;
					}
					if(!discardMessage){
						// Longitude comes before latitude because KML coordinates are written as
						// longitude,latitude; each point goes on its own line inside the
						// coordinates element.
						output.write(" "+curMsg.getLongitude(2)+","+curMsg.getLatitude(2)+"\n			");
					}
				}
				// Reading the next line at the end of the body keeps the loop test on the line
				// just read.
				inLine =input.readLine(); 
			}
			//Write the end and close the file
			output.write("</coordinates>"+
						"\n		</LineString>"+
						"\n	</Placemark>"+
						"\n</kml>");
			// The explicit close flushes the buffered KML, so a write error appears as an error
			// dialog and not as a success; the second close in finally has no further effect on a
			// closed writer.
			output.close();
			//Tell the user it was successful
			JOptionPane.showMessageDialog(this, "The KML File has been successfully created!", "Success!", JOptionPane.INFORMATION_MESSAGE);
		}
		catch(Exception ex){
			// Shows the message of whatever was thrown, so the texts of the IOExceptions above
			// become the dialog text.
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally{
			// Runs on success and on failure; either stream may still be null here.
			closeFile(input);
			closeFile(output);
		}
	}
	
	/**
	 * Let the user choose a local input file
	 * @param evt
	 */
	private void btnBrowseInputActionPerformed(java.awt.event.ActionEvent evt) {
		// No file filter is set, so any file can be chosen as input.
		JFileChooser fileChooser = new JFileChooser();
		
		if (fileChooser.showOpenDialog(this) == JFileChooser.APPROVE_OPTION) {
			// Only an approved choice replaces the path; cancelling keeps the previous text.
			txtInput.setText(fileChooser.getSelectedFile().getAbsolutePath());
		}
	}
	
	/**
	 * Calculates the altitudepoints using only $GPGGA Messages and writes them into an  .csv file.
	 * Points can be filtered using a valid flag, no. of sattelites and HDOP.
	 * @param evt
	 */
	private void btnElevationTableActionPerformed(java.awt.event.ActionEvent evt) {
		// Unlike the KML handler, the input path is not checked before the save dialog; a missing
		// input only fails when it is opened below.
		JFileChooser fileChooser = new JFileChooser();
		// Placeholder value that the approved branch overwrites with the chosen path.
		String outCsv="NO\\FILE";
		BufferedReader input = null;
		BufferedWriter output = null;
		try{
			//Gets the file where the output will be written
			fileChooser.setAcceptAllFileFilterUsed(false);
			// Limits the dialog listing to CSV files; typed names still get the extension added
			// below.
			fileChooser.setFileFilter(new FileTypeFilter("csv"));
			
			if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				outCsv = fileChooser.getSelectedFile().getAbsolutePath();
			}
			else{
				// Cancelling the dialog ends the handler here with an error dialog, before any
				// file is opened.
				throw new IOException("No Output file was selected");
			}
			//Adds .csv if not exsisting
			if (outCsv.equals("NO\\FILE")) {
				throw new Exception("The saving location could not be stored!");
			}
			if(!outCsv.endsWith(".csv")){
				outCsv+=".csv";
			}
			if(new File(outCsv).exists()){
				// As with KML, an existing file is never overwritten; the test uses the name after
				// ".csv" was added.
				throw new Exception("Plese choose only non-exsisting Files for the output!");
			}
			//Open input and output files
			input = new BufferedReader(new FileReader(new File(txtInput.getText()))); 
			// Opened after the input, so a missing input file leaves no empty CSV behind.
			output = new BufferedWriter(new FileWriter(new File(outCsv)));
			//Search for maximum and miniumum altitude
			float minAlt = 99999;
			float maxAlt = 0;
			
			//Read real input and calc values
			String inLine="#";
			// The seed "#" enters the loop, fails the $GPGGA test and is dropped, so the first
			// real line is read at the end of the first pass; like the KML loop, an empty line
			// ends the reading.
			while(inLine!=null && !inLine.isEmpty()){
				boolean discardMessage = false;
				//Discard wrong messages:
				//Discard if there's not a $GPGGA message
				if(!inLine.startsWith("$GPGGA")){
					discardMessage = true;
				}
				//Discard if the checksum doesn't match
				if(!discardMessage && chkChecksum.isSelected()){
					// Only $GPGGA lines reach the checksum test.
					discardMessage = !isValidMsg(inLine);
				}
				
				if(!discardMessage){
					// Satellite and HDOP limits apply here exactly as in the KML export, with the
					// same index mappings.
					GGAMessage curMsg = new GGAMessage(inLine);
					//Discard if the point is not valid
					if(chkValid.isSelected() && !curMsg.isValid()){
						discardMessage = true;
					}
					//Discard if the no. of visible sattelites is low
					if(chkSat.isSelected() && !curMsg.hasSattelites(comSats.getSelectedIndex()+1)){
						discardMessage = true;
					}
					//Discard if the HDOP is too high (choices run from 1.0 to 11 in steps of 2.5)
					if(chkHdop.isSelected() && !curMsg.hasLowerHdopThan((float) (1+2.5*comHdop.getSelectedIndex()))){
						discardMessage = true;
					}
					if(!discardMessage){
						if(curMsg.getAltitude()<minAlt){
							minAlt =  curMsg.getAltitude();
						}
						if(curMsg.getAltitude()>maxAlt){
							maxAlt =  curMsg.getAltitude();
						}
						// One row per accepted point, time then altitude, separated by ';' with
						// decimal points turned into commas; an altitude of 512.3 is written as
						// "512,3".
						output.write(curMsg.getTime(0).replace('.',',') + ";" + Float.toString(curMsg.getAltitude()).replace('.',',') +"\n");
					}
				}
				// No explicit success dialog follows; the user only gets a dialog when something
				// fails.
				inLine=input.readLine(); 
			}
			//Finish everything
			output.close();
		}
		catch(Exception ex){
			//Error message
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally{
			// The writer was already closed in the try block on success, so this close only
			// matters after an error.
			closeFile(input);
			closeFile(output);
		}
			
	}
	
	/**
	 * Calculates the speedpoints using only $GPVTG messages and writes them into an .csv file.
	 * The points can be filtered using a valid flag
	 * @param evt
	 */
	private void btnSpeedActionPerformed(java.awt.event.ActionEvent evt) {
		// Same output selection steps as the elevation export, but the rows hold speeds taken from
		// $GPVTG lines.
		JFileChooser fileChooser = new JFileChooser();
		String outCsv="NO\\FILE";
		BufferedReader input = null;
		BufferedWriter output = null;
		try{
			//Gets the file where the output will be written
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setFileFilter(new FileTypeFilter("csv"));
			
			if (fileChooser.showSaveDialog(this) == JFileChooser.APPROVE_OPTION) {
				outCsv = fileChooser.getSelectedFile().getAbsolutePath();
			}
			else{
				throw new IOException("No Output file was selected");
			}
			//Adds .csv if not exsisting
			if (outCsv.equals("NO\\FILE")) {
				throw new Exception("The saving location could not be stored!");
			}
			if(!outCsv.endsWith(".csv")){
				outCsv+=".csv";
			}
			if(new File(outCsv).exists()){
				throw new Exception("Plese choose only non-exsisting Files for the output!");
			}
			//Open input and output files
			input = new BufferedReader(new FileReader(new File(txtInput.getText()))); 
			output = new BufferedWriter(new FileWriter(new File(outCsv)));
			//Running number of the written speed points
			int counter=1;
			//Read real input and calc values
			String inLine="#";
			// Same "#" seed trick as the elevation loop: it fails the $GPVTG test and the first
			// real line is read at the end of the pass.
			while(inLine!=null && !inLine.isEmpty()){
				boolean discardMessage = false;
				//Discard wrong messages:
				//Discard if there's not a $GPVTG message
				if(!inLine.startsWith("$GPVTG")){
					// Only $GPVTG lines are kept here; GGA lines and all other sentences are
					// skipped.
					discardMessage = true;
				}
				//Discard if the checksum doesn't match
				if(!discardMessage && chkChecksum.isSelected()){
					discardMessage = !isValidMsg(inLine);
				}
				
				if(!discardMessage){
					// Satellite and HDOP filters are not applied in this export; only the checksum
					// and validity options take effect.
					VTGMessage curMsg = new VTGMessage(inLine);
					//Discard if the point is not valid
					if(chkValid.isSelected() && !curMsg.isValid()){
						discardMessage = true;
					}
					if(!discardMessage){
						// counter numbers only written rows, starting at 1 and increasing after
						// each write, so the first row looks like "1;12,5" for a speed of 12.5.
						output.write(counter++ + ";" +  Float.toString(curMsg.getSpeed()).replace('.',',') + "\n");
					}
				}
				inLine=input.readLine(); 
			}
			//Finish everything
			output.close();
		}
		catch(Exception ex){
			//Error message
			JOptionPane.showMessageDialog(this, ex.getMessage(), "Error", JOptionPane.ERROR_MESSAGE);
		}
		finally{
			// Closes the streams after an error as well; a stream that was never opened is still
			// null and is skipped.
			closeFile(input);
			closeFile(output);
		}
	}

	/**
	 * Closes an opened input or output file, also after an error
	 * @param file	The file, or null if it was never opened
	 */
	private static void closeFile(java.io.Closeable file){
		// Lets the handlers call it for both streams without checking which ones were opened.
		try{
			if(file != null){
				// A failed close is ignored, so closing the second stream is still attempted and
				// the handler's own error dialog is not replaced.
				file.close();
			}
		}
		catch(IOException ex){
			//Nothing is left to be done with the file
		}
	}

	/**
	 * Entry point of the application.
	 */
	public static void main(String args[]){
		// The frame is built and shown on the Swing event dispatch thread, where all later handler
		// code also runs.
		java.awt.EventQueue.invokeLater(new Runnable() {

            public void run() {
                new NMEAConverter().setVisible(true);
            }
        });
		
	}
	
	private javax.swing.JButton btnBrowseInput;
	private javax.swing.JButton btnKML;
	private javax.swing.JButton btnElevationTable;
	private javax.swing.JButton btnSpeed;
	/**
	 * These filter widgets are read at click time, so changing them affects only exports started
	 * afterwards.
	 */
	private javax.swing.JCheckBox chkChecksum;
	private javax.swing.JCheckBox chkSat;
	private javax.swing.JCheckBox chkHdop;
	private javax.swing.JComboBox comHdop;
	private javax.swing.JComboBox comSats;
	private javax.swing.JSeparator jSeparator1;
	private javax.swing.JSeparator jSeparator2;
	private javax.swing.JCheckBox chkValid;
	private javax.swing.JLabel lblHomepage;
	private javax.swing.JLabel lblAuthor;
	private javax.swing.JLabel lblInfo2;
	private javax.swing.JLabel lblFilter;
	private javax.swing.JLabel lblSats;
	private javax.swing.JLabel lblInput;
	private javax.swing.JLabel lblTitle;
	/**
	 * Holds the absolute path chosen by the browse handler and is the only input location the
	 * export handlers use.
	 */
	private javax.swing.JTextField txtInput;
	
	/**
	 * Compares checksum given in the NMEA message with the calculated one.
	 * @param line    The message whitch should be checked
	 * @return True if both checksums are the same
	 */

	private boolean isValidMsg(String line){
		// Running XOR of the characters between '$' and '*'; a byte is enough because every step
		// keeps only the low eight bits.
		byte checksum = 0;
		int i=1;
		boolean end = false;
		// Starting at index 1 skips the leading '$'; the loop ends at the first '*' or at the end
		// of the line.
		for(i=1; i<line.length() && !end; i++){
			if(line.charAt(i)!='*'){
				// The compound XOR narrows the char to a byte, so only its low eight bits count.
				checksum ^= line.charAt(i);
			}
			else{
				// The loop's i++ still runs after this, so i ends one past the '*', where the
				// written checksum starts; for "$A*41", i stops at 3 and the checksum is 0x41.
				end = true;
			}
		}
		
		// Parsed from hex text; "41" gives 65, which equals the XOR of the single character 'A',
		// so "$A*41" is accepted.
		byte givenSum;
		try{
			// Without a '*', i equals the line length and substring gives an empty string, which
			// fails to parse.
			givenSum = Byte.parseByte(line.substring(i),16);
		}
		catch(Exception ex){
			// Any parse failure counts as a written checksum of 0, so such a line passes only when
			// its computed XOR is 0 as well.
			givenSum = 0;
		}
		// Both values are bytes, so the comparison uses exactly the eight bits that were computed
		// and parsed.
		if(checksum != givenSum){
			return false;
		}
		return true;
	}
	
}
