package de.k621.avr.gps.converter;

/**
 * A $GPVTG message: course and speed over ground.
 * $GPVTG,course,T,course,M,knots,N,kmh,K,mode*hh (the mode exists from NMEA 2.3 on)
 */
public class VTGMessage {
	
	private String[] fields;
	
	/**
	 * Splits the message into its fields, counted from 0 ($GPVTG). The checksum is left out.
	 * @param line    The message as read from the log
	 */
	public VTGMessage(String line){
		int end = line.indexOf('*');
		// The limit -1 keeps the empty fields of a message like "$GPVTG,,T,,M,,N,,K", so index 7
		// exists.
		fields = (end < 0 ? line : line.substring(0, end)).split(",", -1);
	}
	
	/**
	 * @return True if there is a speed and the mode, where there is one, is not N (not valid)
	 */
	public boolean isValid(){
		// Messages without a mode have only 9 fields, so the mode is read only when a tenth one
		// exists.
		return !fields[7].isEmpty() && !(fields.length > 9 && fields[9].equals("N"));
	}
	
	/**
	 * @return The speed over ground in km/h, 0 if the field is empty
	 */
	public float getSpeed(){
		return fields[7].isEmpty() ? 0 : Float.parseFloat(fields[7]);
	}
}
