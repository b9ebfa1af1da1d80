/*
 * Reads a spectrum from DOOCS and plots it against another channel's data, not against the
 * spectrum's own abscissa. Each sample's abscissa is mapped through the first reference channel's
 * container to get its X value. update() reads the spectrum, and on its first call the EGU and
 * COMMENT properties. autoScaleX widens the X axis from a reference channel's own values, and
 * autoScaleY widens Y from a non-reference channel's samples whose mapped X lies in the current X
 * range. paintComponent draws the trace as connected segments. refContainer is refreshed on each
 * update, so getYofX and painting use the current first reference channel.
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ttf.doocs.clnt.EqAdr;

public class DOOCSDataContainerSpectXY extends DOOCSDataContainerSpect {

  /**
   * Set once at construction and refreshed at the start of every update().
   */
  private DOOCSDataContainer refContainer = channel.plot.doocsRefChannels.channels.get(0).dataContainer;

  public DOOCSDataContainerSpectXY(DOOCSChannel ch) {
    super(ch);
  }

  public boolean update() {
    // update data array
    if(channel == null) {
      errorMsg = "Internal ERROR! No channel defined";
      return false;
    }
    // read EGU description once
    if(firstRead) {
      readEGU();
      firstRead = false;
    }

    refContainer = channel.plot.doocsRefChannels.channels.get(0).dataContainer;

    // read DOOCS
    try {
      data.init();
      data.set_type(19);
      int sysMask = channel.plot.sysMask;
      if(sysMask != 0) ed.set(sysMask);
      int xmin = (int)(channel.plot.cyvoTecAxisX.actMin);
      int xmax = (int)(channel.plot.cyvoTecAxisX.actMax+.5);
      int l = channel.plot.cyvoTecAxisX.pixelLength;
      // When the axis spans more units than pixels, a decimated read is requested. For example,
      // xmin 0, xmax 5000 and 400 pixels give 5000/400 = 12 > 10, so the step is 16; a ratio of 3
      // to 10 gives step 4. n is maxLength unless the range is narrower.
      if( (xmax-xmin)>l ) {
        int inc = 1;
        if( (xmax-xmin)/l>10 ) inc = 16;
        else if( (xmax-xmin)/l>2 ) inc = 4;
        int n = maxLength;
        if( (xmax-xmin)<n ) n = xmax-xmin+1;
        ed.set(-1,xmin,inc,n);
      }
      eq.get(ea,ed,data);
      data.error();
      int len = data.array_length();
      // Clamping to maxLength keeps the read within the buffer size this container supports.
      if(len>maxLength) len = maxLength;
      // dataLength[1] still holds the previous read's length here, so the buffer is reallocated
      // only when the new length exceeds it.
      if(dataLength[1]<len) dataArray = new float[len];
      try {
        data.get_spectrum(dataComment, dataLength, dataInc, 
                          dataStatus, dataTime, dataArray);
        channel.plot.repaint();
      } catch(Exception e) {
        // Rethrowing lets the outer handler record the message and clear hasData.
        throw e;
      }
      hasData = true;
      errorMsg = "";
    } catch(Exception e) {
      errorMsg = "Read ERROR!" + e.toString();
      hasData = false;
    }
    // hasNewData mirrors hasData, so a failed read never reports new data.
    hasNewData = hasData;
    return hasData;
  }

  public void readEGU() {
    if(channel.doocsReadEGU) {
    // read EGU
    EqAdr eaa = new EqAdr(channel.doocsAdr + ".EGU");
    try {
      data.init();
      data.set_type(16);
      eq.get(eaa,ed,data);
      if(data.error() == 0) {
        // A non-empty unit is shown in brackets, e.g. "mm" becomes "[mm]"; a blank unit or a read
        // error leaves eguText empty.
        String txt = data.get_string_arg().trim();
        if(txt.length()>0) {
          eguText = "[" + txt + "]";
        } else {
          eguText = "";
        }
      } else {
        eguText = "";
      }
    } catch(Exception e) {
      errorMsg = "EGU read error";
    }
    // read COMMENT
    descriptionMsg = channel.doocsAdr;
    eaa.adr(channel.doocsAdr + ".COMMENT");
    try {
      data.init();
      eq.get(eaa,ed,data);
      if(data.error()  == 0) {
        descriptionMsg = data.get_string_arg().trim();
        // A comment shorter than two characters is treated as missing and replaced by the address.
        if(descriptionMsg.length()<2) {
	  descriptionMsg = channel.doocsAdr;
        }
      } else {
        // On a read error the description is taken from the first "/" of the main address onward,
        // e.g. "A/B/C/D" gives "/B/C/D".
        String adr = ea.show_adr();
	adr = adr.substring(adr.indexOf("/"));
        descriptionMsg = adr.substring(adr.indexOf("/"));
      }
    } catch(Exception e) {
    }
    // set EGU for reference channel to axis
    if(channel.isRefChannel)
      channel.plot.cyvoTecAxisX.eguText= eguText;
    }
  }

  public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
    if(channel.isRefChannel) {
    if(hasData && data.error() == 0) {
      if(dataLength[1]>0) {
	// AUTOSCALE
        for(int i=0;i<dataLength[1];i++) {
	  // The abscissa of sample i is dataInc[0] + dataInc[1]*i. The range check uses this abscissa,
	  // but the axis bounds come from the sample values, because a reference channel's values form
	  // the X axis.
	  double x = dataInc[0] + dataInc[1]*i;
	  if(channel.plot.cyvoTecSelection.isInSpectRange(x,x)) {
            if(xaxis.isLog) {
              // On a logarithmic axis, non-positive values are skipped because they have no
              // logarithm.
              if(dataArray[i]<=0) continue;
            }
            if(dataArray[i]>xaxis.actMax)
	      xaxis.actMax = dataArray[i];
            if(dataArray[i]<xaxis.actMin)
              xaxis.actMin = dataArray[i];
          }
	}
      }
    }
    }
  }

  public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
    if(!channel.isRefChannel) {
    double xMin = xaxis.actMin;
    double xMax = xaxis.actMax;
    if(hasData && data.error() == 0) {
      if(dataLength[1]>0) {
	// AUTOSCALE
        for(int i=0;i<dataLength[1];i++) {
	  double t = dataInc[0] + dataInc[1]*i;
	  if(channel.plot.cyvoTecSelection.isInSpectRange(t,t)) {
            // The mapped X is the reference channel's value at the same abscissa; points outside
            // the current X range do not affect Y.
            double x = getYofX(t);
	    if(x<xMin)
	      continue;
	    if(x>xMax)
	      continue;
            if(yaxis.isLog) {
              if(dataArray[i]<=0) continue;
            }
            if(dataArray[i]>yaxis.actMax)
	      yaxis.actMax = dataArray[i];
            if(dataArray[i]<yaxis.actMin)
              yaxis.actMin = dataArray[i];
	  }
	}
      }
    }
    }
  }

  public double getYofX(double x) {
    if(refContainer==null) return 0;
    // Rounds to the nearest reference sample, e.g. offset 0, step 0.5 and x 2.2 give 4.4, so index
    // 4.
    int idx = (int)Math.round((x-refContainer.getDataOffset())/refContainer.getDataInc());
    if(idx>refContainer.getDataLength()) return 0;
    return refContainer.getYData(idx);
  }

  /**
   * Returns the reference channel's value at this index, so X coordinates come from the reference
   * data.
   */
  public double getXData(int idx) {
    if(refContainer==null) return 0;
    if(idx>refContainer.getDataLength()) return 0;
    return refContainer.getYData(idx);
  }

  void paintComponent(Graphics g, 
                      CyvoTecAxis xaxis, 
                      CyvoTecAxis yaxis) {
    if(channel.isRefChannel) return;
    int x2 = 0; int y2 = 0; int x0 = 0;
    Point2D po = new Point2D.Double();
    // prepare for drawing
    Graphics2D g2d = (Graphics2D) g;
    AffineTransform tr = channel.plot.doocsAdrList.transformer;
    g2d.setColor(channel.lineColor);
    g2d.setStroke(channel.strokeSize);
    Color col = channel.lineColor;
    int intColorFg = prepareDraw(g,col,tr,xaxis,yaxis);
    Rectangle clip = g.getClipBounds();
    // plot trace
    if(hasData && data.error() == 0) {
      // take description from the spectrum comment
      if(dataLength[0] > 0) {
        // The comment's stored length includes one trailing character, which is dropped; a blank
        // comment keeps the earlier description.
        String tmp = (new String(dataComment)).substring(0,dataLength[0]-1).trim();
        if(tmp.length()>0) {
          descriptionMsg = (new String(dataComment)).substring(0,dataLength[0]-1);
        }
      }
      
      if( dataLength[1] > 0 ) {
        double t = dataInc[0];
        double x = getYofX(t);
        double y;
        // y0 is the baseline row: the log of the axis minimum on a log axis, otherwise zero.
        if( yaxis.isLog ) y = Math.log10(yaxis.actMin);
        else y = 0;
        po.setLocation(x, y);
        tr.transform(po, pt);
        int y0 = (int)pt.getY();
        if(xaxis.isLog) {
          // Non-positive values on a log axis are drawn at -20 instead of failing in log10.
          if(x<=0) x=-20;
          else x = Math.log10(x);
        }
        y = dataArray[0];
        if(yaxis.isLog) {
          if(y<=0) y=-20;
          else y = Math.log10(y);
        }
        pt_s = new Point2D.Double();
        pt_s.setLocation(x, y);
        tr.transform(pt_s, pt);
        int x1 = (int) pt.getX();
        int y1 = (int) pt.getY();
        int i;
        // The loop also stops at the reference length, so getYofX stays within reference samples
        // that exist.
        for( i=1; i<dataLength[1] && i<refContainer.getDataLength(); i++ ) {
          t = dataInc[0] + dataInc[1]*i;
          if(channel.plot.cyvoTecSelection.isInSpectRange(t,t)) {
            x = getYofX(t);
            y = dataArray[i];
            if(xaxis.isLog) {
              if(x<=0) x=-20;
              else x = Math.log10(x);
            }
            if(yaxis.isLog) {
              if(y<=0) y=-20;
              else y = Math.log10(y);
            }
            pt_s.setLocation(x, y);
            tr.transform(pt_s, pt);
            x2 = (int) pt.getX();
            y2 = (int) pt.getY();
            // skip points outside of visible range
            if( x1>=clip.x || x2>=clip.x ) 
              if( x1<=clip.x+clip.width || x2<=clip.x+clip.width ) 
                drawDataPoint(g2d,x1,y1,x2,y2,y0,intColorFg,false);
            // x0 keeps the last horizontal step, so the final call at the end extends the last
            // point by one step.
            x0 = x2-x1;
            x1 = x2;
            y1 = y2;
          }
        }
        drawDataPoint(g2d,x1,y1,x2+x0,y2,y0,intColorFg,false);
      }
    }
  }
  
}
