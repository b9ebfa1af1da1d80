/*
 * A histogram plot that takes its channels from a source plot. The constructor builds fresh linear
 * axes with y floored at zero. run, on the plot's thread, clones the source's address list,
 * creates the legend and a hidden active Gaussian selection, then loops until stop. Each pass
 * updates and autoscales when an update is due and repaints only when something changed. Parameter
 * handling stacks super, address list, x and y axes as in the other plots, and serialisation uses
 * the CyvoTecHISTOGRAM element.
 */
package CyvoTec;

import JalveZo.DOOCSParameter;

import java.awt.Dimension;

import ttf.doocs.clnt.EqCall;

public class CyvoTecRefHistgram extends CyvoTecPlot {

	CyvoTecPlot srcPlot;
	
	public CyvoTecRefHistgram(CyvoTecPlot src)
	{
		super(PlotType.PLOTHISTOGRAMREF);
		// The axes are replaced with new ones bound to this plot, given the component font and an
		// empty unit text.
		cyvoTecAxisX=new CyvoTecXAxis(this);
		cyvoTecAxisX.font=getFont();
		cyvoTecAxisX.eguText="";

		cyvoTecAxisY=new CyvoTecYAxis(this);
		cyvoTecAxisY.font=getFont();
		// Counts are shown linearly from zero: the lower limit, default and current y minimum are
		// all 0 before the range is rounded.
		cyvoTecAxisY.setIsLog(false);
		cyvoTecAxisY.setLimitMin(0.);
		cyvoTecAxisY.setDefaultMin(0.);
		cyvoTecAxisY.setMin(0.);
		cyvoTecAxisX.roundUp(cyvoTecAxisX.actMin,cyvoTecAxisX.actMax);
		cyvoTecAxisY.roundUp(cyvoTecAxisY.actMin,cyvoTecAxisY.actMax);
		// Kept for run, which clones this plot's address list from it.
		srcPlot=src;
		setShowLegend(true);
		setSize(defaultWidth,defaultHeight);
		setMinimumSize(new Dimension(defaultWidth, defaultHeight));
	}

	public String toString()
	{
		return getName();
	}

	public DOOCSParameter[] getDOOCSParameterList()
	{
		DOOCSParameter[] parameter1=super.getDOOCSParameterList();
		DOOCSParameter[] parameter1a=doocsAdrList.getDOOCSParameterList();
		DOOCSParameter[] parameter2=cyvoTecAxisX.getDOOCSParameterList();
		DOOCSParameter[] parameter3=cyvoTecAxisY.getDOOCSParameterList();

		DOOCSParameter[] parameters=new DOOCSParameter[parameter1.length+parameter1a.length+parameter2.length+parameter3.length];
		System.arraycopy(parameter1,0,parameters,0,parameter1.length);
		System.arraycopy(parameter1a,0,parameters,parameter1.length,parameter1a.length);
		System.arraycopy(parameter2,0,parameters,parameter1.length+parameter1a.length,parameter2.length);
		System.arraycopy(parameter3,0,parameters,parameter1.length+parameter1a.length+parameter2.length,parameter3.length);
		return parameters;
	}
	
	@Override
	public StringBuffer getDOOCSXmlStructure()
	{
		StringBuffer xmlStructure=new StringBuffer("<CyvoTecHISTOGRAM ");
		
		xmlStructure.append("name=\""+DOOCSParameter.correct(getName())+"\" ");
		xmlStructure.append("bounds=\""+DOOCSParameter.getDoocsBounds(getBounds())+"\">");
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
		xmlStructure.append("</CyvoTecHISTOGRAM>\n");
		return xmlStructure;
	}
	
	@Override
	public void setDOOCSParameter(String parameter, String value)
	{
		// Every pair is offered to all four layers. The bounds are then re-applied and the plot is
		// repainted so that a changed setting shows at once.
		super.setDOOCSParameter(parameter, value);
			
		cyvoTecAxisX.setDOOCSParameter(parameter, value);
		doocsAdrList.setDOOCSParameter(parameter, value);
		cyvoTecAxisY.setDOOCSParameter(parameter, value);
		setBounds(getX(),getY(),getWidth(),getHeight());
		repaint();
	}
	
	@Override
	public Object getDOOCSParameter(String parameter)
	{
		Object ret;
		ret=super.getDOOCSParameter(parameter);
		if (ret!=null)return ret;
		ret=doocsAdrList.getDOOCSParameter(parameter);
		if (ret!=null)return ret;
		ret=cyvoTecAxisX.getDOOCSParameter(parameter);
		if (ret!=null)return ret;
		ret=cyvoTecAxisY.getDOOCSParameter(parameter);
		if (ret!=null) return ret;

		return null;
	}
	
	@Override
	public void run() 
	{		
		// The address list, legend and selection are created here at thread start, before the loop
		// reads them.
		doocsAdrList=DOOCSAdrList.clone(this,srcPlot,plotType);
		cyvoTecLegend=new CyvoTecLegend(doocsAdrList,this);
		cyvoTecLegend.setVisible(true);
		cyvoTecSelection=new CyvoTecSelection(doocsAdrList,this);
		cyvoTecSelection.setActive(true);
		cyvoTecSelection.setVisible(false);
		cyvoTecSelection.setMathFct(CyvoTecSelection.MathType.GAUSS);
		while (!stop)
		{			
			if (doocsRunMode)
			{
				// The EqCall is created lazily on the first run-mode pass, and the plot is moved
				// to the origin only then.
				if (eq==null)	
				{
					eq=new EqCall();
					setBounds(0,0,getWidth(),getHeight());
				}
				// Data updates are skipped while the user drags.
				if (!isDragging)
				{
					boolean flag=false;
					if (destinationPlotUpdate)
					{
						// An update time of 0 means a single update: the flag is cleared, so later
						// passes skip updating until destinationPlotUpdate is set again.
						if (doocsUpdateTime==0.)destinationPlotUpdate=false;

						flag=doocsAdrList.update();
						//autoscale
						if (cyvoTecAxisX.autoScale)flag|=autoScaleX();
						if (cyvoTecAxisY.autoScale)flag|=autoScaleY();
						if (flag)
							setBounds(getX(),getY(),getWidth(),getHeight());
					}
					if (flag)
						repaint();
				}
			}
			try
			{
				// Sleeps doocsUpdateTime seconds (for example 0.5 gives 500 ms), or polls every
				// 1000 ms when it is 0. An interrupt is only printed, and the loop continues until
				// stop.
				if (doocsUpdateTime==0.)
				{
					th.sleep(1000);
				}
				else th.sleep((long)(1000 *doocsUpdateTime));
			}
			catch(InterruptedException e)
			{System.out.println(e);}
		}	
	}

	
}
