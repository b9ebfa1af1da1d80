/*
 * A time-history plot whose x axis counts seconds since the epoch. In logic mode it labels up to
 * 24 y-axis bit positions with names read from a repository file. Parameters are stacked across
 * the superclass, the own "isLogicPlot" flag, the address list and both axes. The list is
 * concatenated in that order, get queries the layers in turn and returns the first non-null
 * answer, and set hands every pair to every layer. init reads the first channel's address, so it
 * needs isLogicPlot set and the address list filled beforehand.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

import java.util.Locale;
import java.util.Scanner;

import jsvnbrowser.JSVNBrowser;
import jsvnbrowser.JSVNFileInfo;

import ttf.doocs.clnt.EqAdr;

public class CyvoTecHist extends CyvoTecPlot {

	/**
	 * Read by init, so switching it changes the y axis only when init runs again.
	 */
	boolean isLogicPlot=false;
	public String[] bitNames;
	/**
	 * Fallback labels used when no bit-name file has ever been read; it has 24 entries, like the
	 * array readBitNames allocates.
	 */
	public String[] preDefBits={"# 0","# 1","# 2","# 3","# 4","# 5","# 6","# 7","# 8","# 9","# 10","# 11","# 12","# 13","# 14","# 15","# 16","# 17","# 18","# 19","# 20","# 21","# 22","# 23"};
	
	public CyvoTecHist()
	{
		super(PlotType.PLOTHIST);
		// All x values are seconds. With now=1000000, limitMax is one year ahead (1031536000),
		// actMax=1003600 and actMin=960400, a 12 h view ending 1 h ahead.
		cyvoTecAxisX.limitMax=(System.currentTimeMillis() / 1000L)+3600*24*365;
		cyvoTecAxisX.defaultMax=(System.currentTimeMillis() / 1000L)+3600*10;
		cyvoTecAxisX.defaultMin=(System.currentTimeMillis() / 1000L)-3600*24;
		cyvoTecAxisX.actMax=(System.currentTimeMillis() / 1000L)+3600*1;
		cyvoTecAxisX.actMin=cyvoTecAxisX.actMax-3600*12;
	}
	
	@Override
	public void init()
	{
		super.init();
		if (isLogicPlot)
		{
			// Only the first channel of the first list chooses the bit-name file. If either entry
			// is null, the read is skipped and bitNames keeps its previous value.
			DOOCSChannelList cL=doocsAdrList.list.get(0);
			if (cL!=null)
			{
				DOOCSChannel c=cL.channels.get(0);
				if (c!=null)
				{
					readBitNames(c.doocsAdr);	
				}	
			}
			// Clamps the y limits to 0..23, the 24 bit positions that preDefBits covers.
			if (cyvoTecAxisY.limitMax>23) cyvoTecAxisY.limitMax=23;
			if (cyvoTecAxisY.limitMin<0) cyvoTecAxisY.limitMin=0;
		}
	}
	
	public DOOCSParameter[] getDOOCSParameterList() 
	{
		DOOCSParameter[] parameterOwn= {
				new DOOCSParameter("isLogicPlot", DOOCSParameter.ParameterTypes.BOOLEAN,DOOCSParameter.Levels.NORMAL)
				};
		DOOCSParameter[] parameter1=super.getDOOCSParameterList();
		DOOCSParameter[] parameter1a=doocsAdrList.getDOOCSParameterList();
		DOOCSParameter[] parameter2=cyvoTecAxisX.getDOOCSParameterList();
		DOOCSParameter[] parameter3=cyvoTecAxisY.getDOOCSParameterList();
		
		// The copy order (super, own, address list, x, y) fixes the element order that
		// getDOOCSXmlStructure writes.
		DOOCSParameter[] parameters=new DOOCSParameter[parameter1.length+parameterOwn.length+parameter1a.length+parameter2.length+parameter3.length];
		System.arraycopy(parameter1,0,parameters,0,parameter1.length);
		System.arraycopy(parameterOwn,0,parameters,parameter1.length,parameterOwn.length);
		System.arraycopy(parameter1a,0,parameters,parameter1.length+parameterOwn.length,parameter1a.length);
		System.arraycopy(parameter2,0,parameters,parameter1.length+parameterOwn.length+parameter1a.length,parameter2.length);
		System.arraycopy(parameter3,0,parameters,parameter1.length+parameterOwn.length+parameter1a.length+parameter2.length,parameter3.length);
		return parameters;
	}

	public StringBuffer getDOOCSXmlStructure()
	{
		// Name and bounds become attributes, so the loop skips them to avoid writing them twice. A
		// parameter whose value is null is written as an empty element.
		StringBuffer xmlStructure=new StringBuffer("<CyvoTecHist ");
		
		xmlStructure.append("name=\""+DOOCSParameter.correct(getName())+"\" ");
		xmlStructure.append("bounds=\""+DOOCSParameter.getDoocsBounds(getBounds())+"\">\n");
		DOOCSParameter[] param=getDOOCSParameterList();
		for (int i=0;i<param.length;i++)
		{
			if (!param[i].parameter.equalsIgnoreCase("name")&&!param[i].parameter.equalsIgnoreCase("bounds"))
			{
				xmlStructure.append("<"+param[i].parameter+">");
				if (getDOOCSParameter(param[i].parameter)!=null)
					xmlStructure.append(DOOCSParameter.correct(getDOOCSParameter(param[i].parameter).toString()));
				xmlStructure.append("</"+param[i].parameter+">\n");
			}
		}
		xmlStructure.append("</CyvoTecHist>\n");
		return xmlStructure;
	}
	
	public void setDOOCSParameter(String parameter, String value) 
	{
		super.setDOOCSParameter(parameter, value);
		// Every pair still reaches all three layers below, whether or not it matched here, and
		// each layer decides whether the name is its own.
		if (parameter.equalsIgnoreCase("isLogicPlot"))setIsLogicPlot(Boolean.parseBoolean(value));

		cyvoTecAxisX.setDOOCSParameter(parameter, value);
		doocsAdrList.setDOOCSParameter(parameter, value);
		cyvoTecAxisY.setDOOCSParameter(parameter, value);
		setBounds(getX(),getY(),getWidth(),getHeight());
	}
	
	public Object getDOOCSParameter(String parameter)
	{
		Object ret;
		ret=super.getDOOCSParameter(parameter);
		if (ret!=null) return ret;
		ret=doocsAdrList.getDOOCSParameter(parameter);
		if (ret!=null) return ret;
		ret=cyvoTecAxisX.getDOOCSParameter(parameter);
		if (ret!=null) return ret;
		ret=cyvoTecAxisY.getDOOCSParameter(parameter);
		if (ret!=null) return ret;
		
		// Checked last, so a non-null answer from any earlier layer for the same name takes
		// precedence.
		if (parameter.equalsIgnoreCase("isLogicPlot"))return getIsLogicPlot();
			
		return null;
	}
	
	public void setIsLogicPlot(boolean isLogic)
	{
		isLogicPlot=isLogic;
	}

	public boolean getIsLogicPlot()
	{
		return isLogicPlot;
	}
	
	/**
	 * Tries up to six names, from specific to general, and stops at the first one that opens with
	 * a non-null buffer. For facility F, device D, location L and property P these are F#D#L#P,
	 * F#D##P, F#D, F, P and GENERAL, each under global/bitNames with the .plog extension.
	 */
	public void readBitNames(String adrStr)
	{
		String filePath="global/bitNames";
		String ext="plog";
		String fileName=null;
		int cnt=0;
		boolean flag=false;
		JSVNBrowser browser=new JSVNBrowser();
		JSVNFileInfo fInfo=null;
		EqAdr adr=new EqAdr(adrStr);
		// try the most specific file name first, fall back to more general ones
		for (int i=0;i<6;i++)
		{
			switch (i)
			{
			case 0: fileName=String.format("%s/%s#%s#%s#%s.%s", filePath, adr.facility(), adr.device(), adr.location(), adr.property(), ext);
			break;
			case 1: fileName=String.format("%s/%s#%s##%s.%s", filePath, adr.facility(), adr.device(), adr.property(), ext);
			break;
			case 2: fileName=String.format("%s/%s#%s.%s", filePath, adr.facility(), adr.device(), ext);
			break;
			case 3: fileName=String.format("%s/%s.%s", filePath, adr.facility(), ext);
			break;
			case 4: fileName=String.format("%s/%s.%s", filePath, adr.property(), ext);
			break;
			case 5: fileName=String.format("%s/GENERAL.%s", filePath, ext);
			break;
			default:
				fileName="";
			}
			fInfo=browser.openFile(fileName);
			if (fInfo!=null&&fInfo.buf!=null)flag=true;
			if (flag)break;
		}
		if (flag)
		{
			String text=new String(fInfo.buf);

			Scanner dataScan=new Scanner(text);
			// A run of newlines counts as one delimiter, so blank lines yield no tokens. trim also
			// strips any trailing carriage return.
			dataScan.useDelimiter("[\\n]+");//one entry per line
			dataScan.useLocale(Locale.ENGLISH);
			cnt=0;
			int l;	
			try{
				// Allocated anew whenever a file was found. A 25th name raises an index exception,
				// which the handler below catches, ending the read.
				bitNames=new String[24];
				while (dataScan.hasNext())
				{
					String tmp=dataScan.next().trim();
					if (!tmp.startsWith("#"))
					{
						bitNames[cnt]=new String(tmp);
						l=tmp.length();
						if (cyvoTecAxisY.tickStringLength<l)cyvoTecAxisY.tickStringLength=l;
						// A whitespace-only line trims to "", is stored, and is then overwritten
						// by the next name because cnt does not advance.
						if (l>0)cnt++;
					}
				}
			}catch(Exception e){System.out.println("Exception in reading "+fileName+" = "+e.toString());}
			// When no names were read, the y range defaults to 16 bits. With 5 names, both the
			// current and default range become 0..5.
			if (cnt<1)cnt=16;
			cyvoTecAxisY.setActMinMax(0,cnt);
			cyvoTecAxisY.setDefaultMin(0);
			cyvoTecAxisY.setDefaultMax(cnt);
		}
		// Leaves earlier names in place when no file was found and bitNames was already set.
		if (bitNames==null)bitNames=preDefBits;
	}
	

}
