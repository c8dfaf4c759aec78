package de.k621.avr.gps.converter;

/**
 * A $GPGGA message: time, position and quality of a fix.
 * $GPGGA,hhmmss.ss,ddmm.mmmm,N|S,dddmm.mmmm,E|W,fix,sats,hdop,alt,M,geoid,M,age,station*hh
 */
public class GGAMessage {
	
	private String[] fields;
	
	/**
	 * Splits the message into its fields, counted from 0 ($GPGGA). The checksum is left out.
	 * @param line    The message as read from the log
	 */
	public GGAMessage(String line){
		int end = line.indexOf('*');
		// The limit -1 keeps trailing empty fields, so a message ending in ",,*47" still has every
		// index up to the station field.
		fields = (end < 0 ? line : line.substring(0, end)).split(",", -1);
	}
	
	/**
	 * @return True if the receiver had a fix (fix quality not 0)
	 */
	public boolean isValid(){
		// An empty fix field reads as 0, so such a message counts as invalid.
		return getNumber(6) != 0;
	}
	
	/**
	 * @param sattelites    The lowest number of sattelites
	 * @return True if at least that many sattelites were used
	 */
	public boolean hasSattelites(int sattelites){
		return getNumber(7) >= sattelites;
	}
	
	/**
	 * @param hdop    The HDOP limit
	 * @return True if the HDOP is below the limit
	 */
	public boolean hasLowerHdopThan(float hdop){
		return getNumber(8) < hdop;
	}
	
	/**
	 * @return The altitude above mean sea level in metres
	 */
	public float getAltitude(){
		return (float) getNumber(9);
	}
	
	/**
	 * @param format    0: the UTC time as the message carries it (hhmmss.ss)
	 * @return The UTC time
	 */
	public String getTime(int format){
		return fields[1];
	}
	
	/**
	 * @param format    2: signed decimal degrees, south negative
	 * @return The latitude
	 */
	public double getLatitude(int format){
		return getDegrees(2, "S");
	}
	
	/**
	 * @param format    2: signed decimal degrees, west negative
	 * @return The longitude
	 */
	public double getLongitude(int format){
		return getDegrees(4, "W");
	}
	
	/**
	 * Turns a ddmm.mmmm field into decimal degrees, signed by the hemisphere in the next field.
	 * @param index       The field of the position
	 * @param negative    The hemisphere which is negative
	 * @return The decimal degrees, 0 if the field is empty
	 */
	private double getDegrees(int index, String negative){
		String value = fields[index];
		if(value.isEmpty()){
			return 0;
		}
		//The two digits before the dot and all after it are the minutes
		int minutes = value.indexOf('.') - 2;
		// For example, 4807.038 puts minutes at 2, giving 48 + 07.038 / 60 = 48.1173; 01131.000
		// gives 11 + 31.000 / 60 = 11.5167.
		double degrees = Integer.parseInt(value.substring(0, minutes)) + Double.parseDouble(value.substring(minutes)) / 60;
		// Any other hemisphere, an empty one included, leaves the value positive.
		return fields[index + 1].equals(negative) ? -degrees : degrees;
	}
	
	/**
	 * @param index    The field which should be read
	 * @return The field's number, 0 if it is empty
	 */
	private double getNumber(int index){
		// An empty altitude therefore comes out as 0.
		return fields[index].isEmpty() ? 0 : Double.parseDouble(fields[index]);
	}
}
