/*
 * Reads one device attribute once, when constructed, then serves that stored reading through
 * converting getters and writes new values back through the same device proxy. The constructor
 * fills three fields: the proxy, the reading, and the attribute's description found by name. The
 * getters only convert the stored reading and never read the device again, so seeing a newer value
 * needs a new instance. Setters pick the wire type from the stored reading's type, except the
 * string setter, which uses the description's type and format. Getters signal errors with -1, null
 * or a single space; setters return 0; both print a message instead of throwing.
 */
package ttf.doocs.clnt;

import fr.esrf.Tango.AttrDataFormat;
import fr.esrf.Tango.DevFailed;
import fr.esrf.TangoApi.AttributeInfo;
import fr.esrf.TangoApi.DeviceAttribute;
import fr.esrf.TangoApi.DeviceProxy;
import fr.esrf.TangoDs.TangoConst;

/*
 * Wrapper around a device attribute with a read and a write part.
 */
public class AttributeData implements TangoConst
{
    	/**
    	 * Proxy opened in the constructor; every setter writes through it.
    	 */
    	DeviceProxy		device;
	/**
	 * The one reading taken at construction. Every getter converts it, and setters take the
	 * attribute name and data type from it.
	 */
	DeviceAttribute		devattr;
	/**
	 * Description whose name equals the requested attribute name exactly. It stays null if none
	 * matches, and only set(String) reads it.
	 */
	AttributeInfo 		attrinfo;  
	
	public AttributeData (String devName , String attr)throws 
					DevFailed
	{
		// A DevFailed from opening the proxy or from the read propagates to the caller, so no
		// object is built.
		device = new DeviceProxy (devName);
	    	devattr = device.read_attribute(attr);
		
		// The scan runs over the whole list with no break, so the last exact, case-sensitive name
		// match wins.
		AttributeInfo[] lst = device.get_attribute_info();  	
	  	for(int iattrs = 0; iattrs < lst.length; iattrs++)
	  	{
			if(lst[iattrs].name.equals(attr))
			{  			
		  		attrinfo  = lst[iattrs];
		  	}
	  	}	
				
		// A reading flagged as failed is rejected only after the description lookup, with a
		// DevFailed that carries the reading's error stack. A constructed object therefore always
		// holds a reading that was not flagged.
		if(devattr.hasFailed())
			throw new DevFailed(devattr.getErrStack());
	} 
		      	
	/**
	 * The cast truncates toward zero, so 2.7 gives 2 and -2.7 gives -2; the -1 that get_value
	 * returns on error passes through unchanged.
	 */
	public int get_int(){
			
		int int_value = (int)get_value();
		return int_value;
	}	
		
	/**
	 * Narrows the double; a DEV_DOUBLE value such as 0.1 comes back as the nearest float.
	 */
	public float get_float(){
			
		float float_value = (float)get_value();
		return float_value;
	}
		      	
	/**
	 * Treats the stored reading as a scalar and widens it to double by its data type. A DevFailed
	 * from extraction yields -1, which callers cannot tell apart from a real reading of -1.
	 */
	public double get_value(){
		double value=0;
		try
		{
			switch (devattr.getType())
			{
				// A boolean becomes 1 or 0.
				case Tango_DEV_BOOLEAN:		
						boolean dummy = devattr.extractBoolean();  		      	
						if(dummy) value = 1;
						if(!dummy) value = 0;
					break;
				case Tango_DEV_SHORT:		
						short dummy1 = devattr.extractShort();  		      	
						value = dummy1;
					break;
				case Tango_DEV_LONG:		
						int dummy2 = devattr.extractLong();  		      	
						value = dummy2;
					break;
				case Tango_DEV_FLOAT:		
						float dummy3 = devattr.extractFloat();  		      	
						value = dummy3;
					break;
				case Tango_DEV_DOUBLE:		
						double dummy4 = devattr.extractDouble();  		      	
						value = dummy4;
					break;
				case Tango_DEV_USHORT:		
						int dummy5 = devattr.extractUShort();  		      	
						value = dummy5;
					break;
				case Tango_DEV_ULONG:		
						// The unsigned long arrives as a Java long, so 4294967295 stays positive
						// and becomes 4294967295.0 instead of wrapping to -1.
						long dummy6 = devattr.extractULong();  		      	
						value = dummy6;
					break;
				case Tango_DEV_UCHAR:		
						// The unsigned char arrives as a short, which keeps the range 0 to 255
						// non-negative.
						short dummy7 = devattr.extractUChar();  		      	
						value = dummy7;
					break;
				case Tango_DEV_STATE:		
						// A state is reported as the numeric value of its enum constant.
						value = devattr.extractState().value();  		      	
					break;	
				default:
					// Strings, 64-bit integers and any other type give 0.0, the same result as a
					// real zero.
					value = 0.0;
					break;					  	  	  	    				    				    				
	  		}
		} catch (DevFailed e){System.out.println("Error in AttributeData.get_value"); value=-1;}
		
		return value;	  		
	}
	
	
	
	/**
	 * Truncates toward zero like get_int(), after get_value(int) has clamped the index.
	 */
	public int get_int(int index){
		int int_value = (int)get_value(index);
		return int_value;
	}
	
	public float get_float(int index){
	
		float float_value = (float)get_value(index);
		return float_value;
	}
	
	/**
	 * Treats the stored reading as an array and returns one element as double. The index is
	 * clamped into range instead of rejected: with 5 values read, index 9 reads element 4 and
	 * index -3 reads element 0.
	 */
	public double get_value(int index){
		double value = 0;
		if(index<0) index=0;
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:		
						boolean dummy[] = devattr.extractBooleanArray();
						// The upper bound comes from getNbRead(), so only the read part of the
						// extracted values can be indexed.
						int nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;
						if(dummy[index]) value = 1;
						if(!dummy[index]) value = 0;
					break;
				case Tango_DEV_SHORT:		
						short dummy1[] = devattr.extractShortArray();
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy1[index];
					break;					
				case Tango_DEV_LONG:		
						int dummy2[] = devattr.extractLongArray();				
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy2[index];
					break;					
				case Tango_DEV_FLOAT:		 		      	
						float dummy3[] = devattr.extractFloatArray();	
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy3[index];						
					break;
				case Tango_DEV_DOUBLE:		
						double dummy4[] = devattr.extractDoubleArray();
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy4[index];						
					break;
				case Tango_DEV_USHORT:		
						int dummy5[] = devattr.extractUShortArray();
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy5[index];						
					break;
				case Tango_DEV_ULONG:		
						long dummy6[] = devattr.extractULongArray();
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy6[index];						
					break;
				case Tango_DEV_UCHAR:		
						short dummy7[] = devattr.extractUCharArray();
						nbRead = devattr.getNbRead();	
						if(index > nbRead-1) index = nbRead-1;						
						value = dummy7[index];						
					break;	
				// There is no state case here, so a state attribute gives 0.0 from this method
				// even though get_value() decodes it.
				default:
					value = 0.0;
					break;					  	  	  	    				    				    				
	  		}
		} catch (DevFailed e){System.out.println("Error in AttributeData.get_value"); value=-1;}
		
		return value;	  		
	}
	
	
	/**
	 * Returns a new float array with one entry per value read, converted from the reading's data
	 * type. Unsupported types, such as strings, and any DevFailed give null, so callers must check
	 * for it.
	 */
	public float[] get_float_array(){
		int nbRead;
		
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:		
						boolean tmp_dummy[] = devattr.extractBooleanArray();
						nbRead = devattr.getNbRead();
						// Booleans map to 1.0 and 0.0. The result is built in one array and then
						// copied into a second one before it is returned.
						float dummy[] = new float[nbRead];
						for(int i=0;i<nbRead;i++)
						{
							if(tmp_dummy[i]) dummy[i] = (float)1.0;
							if(!tmp_dummy[i]) dummy[i] = (float)0.0;
						}
						float[] copy = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy[i] = dummy[i];
						return copy;	  		      							
				case Tango_DEV_SHORT:	
						short[] dummy1 = devattr.extractShortArray();
						nbRead = devattr.getNbRead();					
						float copy1[] = new float[nbRead];					  
						// Each loop stops at getNbRead() rather than at the extracted array's
						// length, so only the read part is copied.
						for(int i=0;i<nbRead;i++)
							copy1[i] = dummy1[i];
						return copy1;	  		
				case Tango_DEV_LONG:						 		      	
						// Integers beyond 2^24 lose precision as floats: 16777217 becomes
						// 16777216.0.
						int[] dummy2 = devattr.extractLongArray();			
						nbRead = devattr.getNbRead();					
						float copy2[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy2[i] = dummy2[i];
						return copy2;	  		
				case Tango_DEV_FLOAT:		 		      	
						float[] dummy3 = devattr.extractFloatArray();			
						nbRead = devattr.getNbRead();					
						float copy3[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy3[i] = dummy3[i];
						return copy3;	  		
				case Tango_DEV_DOUBLE:		 		      	
						double[] dummy4 = devattr.extractDoubleArray();			
						nbRead = devattr.getNbRead();					
						float copy4[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy4[i] = (float)dummy4[i];
						return copy4;	  									
				case Tango_DEV_USHORT:		 		      	
						int[] dummy5 = devattr.extractUShortArray();			
						nbRead = devattr.getNbRead();					
						float copy5[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy5[i] = dummy5[i];
						return copy5;	  									
				case Tango_DEV_ULONG:		 		      	
						long[] dummy6 = devattr.extractULongArray();			
						nbRead = devattr.getNbRead();					
						float copy6[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy6[i] = dummy6[i];
						return copy6;	  				
				case Tango_DEV_UCHAR:		 		      	
						short[] dummy7 = devattr.extractUCharArray();			
						nbRead = devattr.getNbRead();					
						float copy7[] = new float[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy7[i] = dummy7[i];
						return copy7;	  							
				default:
					// Null here means the type has no numeric conversion, as opposed to a read
					// error.
					return null;
			}
		} catch (DevFailed e_dev){System.out.println("Error in AttributeData.get_float_array"); return null;}
	
	}
	
	/**
	 * Same dispatch as get_float_array() but returns int values; unsupported types and any
	 * DevFailed give null.
	 */
	public int[] get_int_array(){
		int nbRead;
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:		
						boolean tmp_dummy[] = devattr.extractBooleanArray();
						nbRead = devattr.getNbRead();
						int dummy[] = new int[nbRead];
						for(int i=0;i<nbRead;i++)
						{
							if(tmp_dummy[i]) dummy[i] = 1;
							if(!tmp_dummy[i]) dummy[i] = 0;
						}
						int[] copy = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy[i] = dummy[i];
						return copy;	  		      														  		
				case Tango_DEV_SHORT:	
						short[] dummy1 = devattr.extractShortArray();
						nbRead = devattr.getNbRead();					
						int copy1[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy1[i] = dummy1[i];
						return copy1;	  			    				    				    				
				case Tango_DEV_LONG:				
						int[] dummy2 = devattr.extractLongArray();			
						nbRead = devattr.getNbRead();					
						int copy2[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy2[i] = dummy2[i];
						return copy2;	  						
				case Tango_DEV_FLOAT:		 		      	
						float[] dummy3 = devattr.extractFloatArray();			
						nbRead = devattr.getNbRead();					
						int copy3[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy3[i] = (int)dummy3[i];
						return copy3;	  		
				case Tango_DEV_DOUBLE:		 		      	
						double[] dummy4 = devattr.extractDoubleArray();			
						nbRead = devattr.getNbRead();					
						int copy4[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy4[i] = (int)dummy4[i];
						return copy4;	  									
				case Tango_DEV_USHORT:		 		      	
						int[] dummy5 = devattr.extractUShortArray();			
						nbRead = devattr.getNbRead();					
						int copy5[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy5[i] = dummy5[i];
						return copy5;	  									
				case Tango_DEV_ULONG:		 		      	
						long[] dummy6 = devattr.extractULongArray();			
						nbRead = devattr.getNbRead();					
						int copy6[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy6[i] = (int)dummy6[i];
						return copy6;	  				
				case Tango_DEV_UCHAR:		 		      	
						short[] dummy7 = devattr.extractUCharArray();			
						nbRead = devattr.getNbRead();					
						int copy7[] = new int[nbRead];					  
						for(int i=0;i<nbRead;i++)
							copy7[i] = dummy7[i];
						return copy7;	  										
				default:
					return null;				
			}
		} catch (DevFailed e){System.out.println("Error in AttributeData.get_int_array"); return null;}	
	}
	
	/**
	 * Renders the stored reading as text: numeric values joined by commas, a state as its name, a
	 * string as is. Zero values read give "", while an unsupported type or a DevFailed give a
	 * single space, so the two cases can be told apart.
	 */
	public String get_string_arg()
	{
		StringBuffer ret_string=new StringBuffer();
		try{
			// A read of no values joins to an empty string.
			if (devattr.getNbRead() == 0)
				return "";
			switch (devattr.getType())
			{					  	  	  	    				    				    				
				case Tango_DEV_BOOLEAN:		
						boolean dummy[] = devattr.extractBooleanArray();
						int value = 1;
						int nbRead = devattr.getNbRead();							
						// Every value but the last gets a trailing comma and the last is appended
						// alone, so [3,4,5] becomes "3,4,5" with no comma at the end.
						for(int i=0;i<nbRead-1;i++)
						{	
							if(dummy[i]) value = 1;
							if(!dummy[i]) value = 0;
							ret_string.append(value + ",");
						}
						// The value count is known to be at least 1 here because of the earlier
						// zero check, so index nbRead-1 is in range.
						if(dummy[nbRead-1]) value = 1;
						if(!dummy[nbRead-1]) value = 0;						

						ret_string.append(value);	
					break;	
				case Tango_DEV_SHORT:		
						short dummy1[] = devattr.extractShortArray();
						nbRead = devattr.getNbRead();
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy1[i] + ",");
						ret_string.append(dummy1[nbRead-1]);	
					break;						
				case Tango_DEV_LONG:		
						int dummy2[] = devattr.extractLongArray();				
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy2[i] + ",");
						ret_string.append(dummy2[nbRead-1]);	
					break;						
				case Tango_DEV_FLOAT:		 		      	
						float dummy3[] = devattr.extractFloatArray();	
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy3[i] + ",");
						ret_string.append(dummy3[nbRead-1]);	
					break;					
				case Tango_DEV_DOUBLE:		
						double dummy4[] = devattr.extractDoubleArray();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy4[i] + ",");
						ret_string.append(dummy4[nbRead-1]);	
					break;						
				case Tango_DEV_USHORT:		
						int dummy5[] = devattr.extractUShortArray();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy5[i] + ",");
						ret_string.append(dummy5[nbRead-1]);	
					break;						
				case Tango_DEV_ULONG:		
						long dummy6[] = devattr.extractULongArray();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy6[i] + ",");
						ret_string.append(dummy6[nbRead-1]);	
					break;						
				case Tango_DEV_UCHAR:		
						short dummy7[] = devattr.extractUCharArray();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy7[i] + ",");
						ret_string.append(dummy7[nbRead-1]);	
					break;						
				case Tango_DEV_STATE:		
						// The state's numeric value indexes the table of state names.
						ret_string.append(Tango_DevStateName[devattr.extractState().value()]);
					break;
				case Tango_DEV_STRING:				
						// A string attribute is returned directly, without joining.
						return devattr.extractString();	
				// Type code 21 is matched by number; its values are extracted as a char array and
				// returned as one string.
				case 21:				
							return String.valueOf(devattr.extractCharArray());	
				case Tango_DEV_LONG64:		
						long dummy8[] = devattr.extractLong64Array();
						nbRead = devattr.getNbRead();
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy8[i] + ",");
						ret_string.append(dummy8[nbRead-1]);	
					break;
				case Tango_DEV_ULONG64:		
						long dummy9[] = devattr.extractULong64Array();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy9[i] + ",");
						ret_string.append(dummy9[nbRead-1]);	
					break;	
				// Type code 27 is matched by number and joined like DEV_LONG, from the values
				// extracted as an int array.
				case 27:		
						int dummy10[] = devattr.extractLongArray();
						nbRead = devattr.getNbRead();					
						for(int i=0;i<nbRead-1;i++)									
							ret_string.append(dummy10[i] + ",");
						ret_string.append(dummy10[nbRead-1]);	
					break;	
				default:
					// Unlisted types give a single space, not "".
					return " ";			
			}
		} catch (DevFailed e){System.out.println("Error in AttributeData.get_string_arg"); return " ";}	
		return ret_string.toString();
	}	

	// Insert a value in a SCALAR attribute
	public int set(int f){
	
		// Widening to float loses precision above 2^24, so set(16777217) writes 16777216.
		float float_value = f;
		return set(float_value);
	}
	// Insert a value in a SCALAR attribute
	public int set(float f){ 
		// Writes one scalar converted to the stored reading's type. It returns 1 after a write,
		// and 0 for unlisted types or when the write raises DevFailed.
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:
					boolean value=false;
					// Only exactly 0 and 1 map to a boolean; for example, 0.5 writes nothing.
					if(f==0) value = false;
					if(f==1) value = true;
					// values other than 0 and 1 are silently ignored
					if(f==0 || f==1){
						// Each write builds a new DeviceAttribute carrying only the name, so none
						// of the stored reading's data is sent.
						DeviceAttribute argin = new DeviceAttribute(devattr.getName());
						argin.insert(value);	
						device.write_attribute(argin);				
					}
					break;	
				case Tango_DEV_SHORT:
					// Java narrows float to short through int, so 70000 becomes 70000 minus 65536,
					// that is 4464.
					short value1 = (short) f;
					DeviceAttribute argin = new DeviceAttribute(devattr.getName());
					argin.insert(value1);	
					device.write_attribute(argin);				
					break;	
	      	
	      		case Tango_DEV_LONG:
					int value2 = (int) f;
					DeviceAttribute argin2 = new DeviceAttribute(devattr.getName());
					argin2.insert(value2);	
					device.write_attribute(argin2);				
					break;		      	
	      	
				case Tango_DEV_FLOAT:
					float value3 = f;
					DeviceAttribute argin3 = new DeviceAttribute(devattr.getName());
					argin3.insert(value3);	
					device.write_attribute(argin3);				
					break;		      	
	      	
	      		case Tango_DEV_DOUBLE:
					double value4 = f;
					DeviceAttribute argin4 = new DeviceAttribute(devattr.getName());
					argin4.insert(value4);	
					device.write_attribute(argin4);				
					break;
				case Tango_DEV_USHORT:
					int value5 = (int) f;
					DeviceAttribute argin5 = new DeviceAttribute(devattr.getName());

					// Unsigned types go through the insert_us, insert_ul and insert_uc variants
					// rather than plain insert.
					argin5.insert_us(value5);	
					device.write_attribute(argin5);				
					break;	
				case Tango_DEV_ULONG:
					long value6 = (long) f;
					DeviceAttribute argin6 = new DeviceAttribute(devattr.getName());
					argin6.insert_ul(value6);	
					device.write_attribute(argin6);				
					break;					
				case Tango_DEV_UCHAR:
					short value7 = (short) f;
					DeviceAttribute argin7 = new DeviceAttribute(devattr.getName());
					argin7.insert_uc(value7);
					device.write_attribute(argin7);
					break;	
				default:
					return 0;
			}
		} catch (DevFailed e){System.out.println("Error in AttributeData.set(float)"); return 0;}
		// This 1 is also returned in the boolean case when nothing was written because f was
		// neither 0 nor 1.
		return 1;
	}

	// Parse the string and write it according to the attribute's type and format
	
	public int set(String s){
		// Parses the text according to the type and format in the attribute's description, then
		// writes it in a single call. It returns 1 after a write, and 0 for an unlisted type or on
		// DevFailed.
		ArgParser arg = new ArgParser(s);
		try{
			DeviceAttribute send = new DeviceAttribute(devattr.getName());
			// The type comes from attrinfo, not from devattr as in the numeric setters, so this is
			// the only setter that handles strings and images.
			switch(attrinfo.data_type){
				case TangoConst.Tango_DEV_BOOLEAN:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_boolean()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_boolean_array());break;
						// Java evaluates the arguments left to right, so the image is parsed
						// before the same parser is asked for its width and height.
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_boolean_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_SHORT:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_short()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_short_array());break;
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_short_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_LONG:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_long()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_long_array());break;
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_long_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_FLOAT:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_float()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_float_array());break;
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_float_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_DOUBLE:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_double()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_double_array());break;
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_double_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_USHORT:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert_us(arg.parse_ushort()); break;
						case AttrDataFormat._SPECTRUM:send.insert_us(arg.parse_ushort_array());break;
						case AttrDataFormat._IMAGE:	send.insert_us(arg.parse_ushort_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_ULONG:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert_ul(arg.parse_ulong()); break;
						case AttrDataFormat._SPECTRUM:send.insert_ul(arg.parse_ulong_array());break;
						case AttrDataFormat._IMAGE:	send.insert_ul(arg.parse_ulong_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_STRING:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert(arg.parse_string()); break;
						case AttrDataFormat._SPECTRUM:send.insert(arg.parse_string_array());break;
						case AttrDataFormat._IMAGE:	send.insert(arg.parse_string_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				case TangoConst.Tango_DEV_UCHAR:
					switch(attrinfo.data_format.value()){
						case AttrDataFormat._SCALAR: send.insert_uc(arg.parse_uchar()); break;
						case AttrDataFormat._SPECTRUM:send.insert_uc(arg.parse_uchar_array());break;
						case AttrDataFormat._IMAGE:	send.insert_uc(arg.parse_uchar_image(),
														arg.get_image_width(),arg.get_image_height());break;
					}
					break;
				default:
					// Unlisted types, such as state or 64-bit integers, return 0 before anything
					// is sent.
					return 0;
			}
			// Only one write happens, after the matching branch has filled the value.
			device.write_attribute(send);
		} catch (DevFailed e){System.out.println("Error");return 0;}
		return 1;
	}
	
	public int set(int f, int index){
	
		// Widens to float with the same precision limit as set(int).
		float float_value = f;
		return set(float_value,index);
	}
		      	
	/**
	 * Changes one element of an array attribute: it reads back every value from the stored
	 * reading, replaces the element at the index and writes the whole array. Elements other than
	 * the target are written as they were in the constructor's reading, not as the device holds
	 * them now.
	 */
	public int set(float f, int index){
		// For types that get_float_array() cannot convert this is null, but the same types reach
		// the default branch below and return 0 before tmp is used.
		float tmp[] = get_float_array();
		int nbRead;
		try{
			nbRead = devattr.getNbRead();
		
			// An index past the end is clamped to the last element: with 3 values read, index 7
			// writes element 2.
			if(index > nbRead-1) index = nbRead-1;
		} catch (DevFailed e){System.out.println("Error in AttributeData.set(float,index)");return 0;}
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:	
					boolean ret[] = new boolean[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret[i] = false;
						// Stored values other than 0 and 1 are written back as false.
						if(tmp[i]==0) ret[i] = false;
						if(tmp[i]==1) ret[i] = true;
					}
					// An f that is neither 0 nor 1 leaves the target element as it was read.
					if(f==0) ret[index] = false;
					if(f==1) ret[index] = true;					
					
					DeviceAttribute argin = new DeviceAttribute(devattr.getName());
					argin.insert(ret);	
					device.write_attribute(argin);						
					break;	
	      		case Tango_DEV_SHORT:
	      			short ret2[] = new short[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret2[i] = (short)tmp[i];
					}
					ret2[index] = (short)f;						
					
					DeviceAttribute argin2 = new DeviceAttribute(devattr.getName());
					argin2.insert(ret2);	
					device.write_attribute(argin2);									  
					break;	
	      	
	      		case Tango_DEV_LONG:
	      			int ret3[] = new int[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret3[i] = (int)tmp[i];
					}
					ret3[index] = (int)f;						
					
					DeviceAttribute argin3 = new DeviceAttribute(devattr.getName());
					argin3.insert(ret3);	
					device.write_attribute(argin3);					  
					break;		      	
	      		case Tango_DEV_FLOAT:
	      			float ret4[] = new float[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret4[i] = tmp[i];
					}
					ret4[index] = f;						
					
					DeviceAttribute argin4 = new DeviceAttribute(devattr.getName());
					argin4.insert(ret4);	
					device.write_attribute(argin4);									  
					break;		      	
	      		case Tango_DEV_DOUBLE:
	      			double ret5[] = new double[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						// Doubles pass through float, so untouched elements are rewritten at float
						// precision; 0.1 goes back as 0.10000000149011612.
						ret5[i] = tmp[i];
					}
					ret5[index] = f;						
					
					DeviceAttribute argin5 = new DeviceAttribute(devattr.getName());
					argin5.insert(ret5);	
					device.write_attribute(argin5);									  	      	
	      			break;	
	      		case Tango_DEV_USHORT:
	      			int ret6[] = new int[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret6[i] = (int)tmp[i];
					}
					ret6[index] = (int)f;						
					
					DeviceAttribute argin6 = new DeviceAttribute(devattr.getName());
					argin6.insert_us(ret6);	
					device.write_attribute(argin6);									  	      	
			      	break;
					
				case Tango_DEV_ULONG:
			      	long ret7[] = new long[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret7[i] = (long)tmp[i];
					}
					ret7[index] = (long)f;						
					
					DeviceAttribute argin7 = new DeviceAttribute(devattr.getName());
					argin7.insert_ul(ret7);	
					device.write_attribute(argin7);									  	      	
			      	break;			
				case Tango_DEV_UCHAR:
			      	short ret8[] = new short[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret8[i] = (short)tmp[i];
					}
					ret8[index] = (short)f;						
					
					DeviceAttribute argin8 = new DeviceAttribute(devattr.getName());
					argin8.insert_uc(ret8);	
					device.write_attribute(argin8);									  	      	
			      	break;			
				default:	  	  	  	    				    				    				
					return 0;			
			}
		} catch (DevFailed e){System.out.println("Error in AttributeData.set(float,index)"); return 0;}
		return 1;
	}	
	
	/**
	 * Writes the entire array, converted element by element to the stored reading's type; the
	 * length written is tmp.length, so it can differ from the length read. It returns 1 after a
	 * write, and 0 for unlisted types or on DevFailed.
	 */
	public int set(float tmp[])
	{		
		try{
			switch (devattr.getType())
			{
				case Tango_DEV_BOOLEAN:	
					boolean ret[] = new boolean[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret[i] = false;
						// Unlike the scalar set(float), values other than 0 and 1 are written
						// rather than skipped, and they become false: [0,2,1] is sent as
						// [false,false,true].
						if(tmp[i]==0) ret[i] = false;
						if(tmp[i]==1) ret[i] = true;
					}						
					
					DeviceAttribute argin = new DeviceAttribute(devattr.getName());
					argin.insert(ret);	
					device.write_attribute(argin);									  
					break;		      	
	      		case Tango_DEV_SHORT:
	      			short ret2[] = new short[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						// Each element narrows like the scalar setter does, so 70000 becomes 4464
						// for a short attribute.
						ret2[i] = (short)tmp[i];
					}						
					
					DeviceAttribute argin2 = new DeviceAttribute(devattr.getName());
					argin2.insert(ret2);	
					device.write_attribute(argin2);									  					
					break;	
	      	
	      		case Tango_DEV_LONG:
	      			int ret3[] = new int[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret3[i] = (int)tmp[i];
					}							
					
					DeviceAttribute argin3 = new DeviceAttribute(devattr.getName());
					argin3.insert(ret3);	
					device.write_attribute(argin3);									  					
					break;					
	      		case Tango_DEV_FLOAT:
	      			float ret4[] = new float[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret4[i] = tmp[i];
					}						
					
					DeviceAttribute argin4 = new DeviceAttribute(devattr.getName());
					argin4.insert(ret4);	
					device.write_attribute(argin4);									  					
					break;					
	      		case Tango_DEV_DOUBLE:
	      			double ret5[] = new double[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret5[i] = tmp[i];
					}						
					
					DeviceAttribute argin5 = new DeviceAttribute(devattr.getName());
					argin5.insert(ret5);	
					device.write_attribute(argin5);									  					
	      			break;
	      		case Tango_DEV_USHORT:
	      			int ret6[] = new int[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret6[i] = (int)tmp[i];
					}						
					
					DeviceAttribute argin6 = new DeviceAttribute(devattr.getName());
					argin6.insert_us(ret6);	
					device.write_attribute(argin6);									  					
			      	break;
					
				case Tango_DEV_ULONG:
			      	long ret7[] = new long[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret7[i] = (long)tmp[i];
					}						
					
					DeviceAttribute argin7 = new DeviceAttribute(devattr.getName());
					argin7.insert_ul(ret7);	
					device.write_attribute(argin7);									  					
			      	break;
				case Tango_DEV_UCHAR:
			      	short ret8[] = new short[tmp.length];
					
					for(int i=0;i<tmp.length;i++)
					{
						ret8[i] = (short)tmp[i];
					}						
					
					DeviceAttribute argin8 = new DeviceAttribute(devattr.getName());
					argin8.insert_uc(ret8);	
					device.write_attribute(argin8);									  					
			      	break;			
						    				    				    				
				default:		
					return 0;			
			}
		} catch (DevFailed e){System.out.println("Error");return 0;}
		return 1;
	}	
}
