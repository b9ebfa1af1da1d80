/*
 * Plots one channel's archived history against a reference channel. Each sample's Y is the channel
 * value, and its X is the reference channel's value at the same timestamp. getYofX looks that
 * value up in the container of the first channel in the plot's reference list. update sets the
 * time window, rereads history into the blocks and reads the live value into block 0. autoScaleX
 * runs only for the reference channel and autoScaleY only for the others, while paintComponent and
 * findClosestDataPoint map samples to pixels through the plot's shared transformer. refContainer
 * is set only in update, so until then X lookups give 0.
 */
package CyvoTec;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqData;
import ttf.doocs.clnt.TDS;

public class DOOCSDataContainerHistXY extends DOOCSDataContainerHist {
   
   /**
    * Time window in seconds for the history read, set on every update from the plot selection or
    * from the last eight hours.
    */
   private double xMinSelection;
   private double xMaxSelection;
   /**
    * The plot's reference channel list; only its first channel's container is used as the source
    * of X values.
    */
   private DOOCSChannelList refContainers;
   /**
    * Container of that first reference channel, refreshed on every update; while it is null every
    * X lookup gives 0.
    */
   private DOOCSDataContainerHist refContainer;
   
   public DOOCSDataContainerHistXY(DOOCSChannel ch) {
      super(ch);
      refContainers=ch.plot.doocsRefChannels;
   }

   @Override
   public boolean update() {
      boolean flag = false;
      if (channel==null) {
         errorMsg="Internal ERROR! No channel defined";
         return false;
      }
      if(refContainers!=null) {
          // The cast throws if the reference channel's container is not a history container.
          if(refContainers.channels.get(0)!=null) refContainer=(DOOCSDataContainerHist) refContainers.channels.get(0).dataContainer;
          else refContainer=null;
      }
      if(channel.plot.cyvoTecSelection.isTimeRangeDefined()) {
         xMaxSelection=channel.plot.cyvoTecSelection.getTimeRangeMax();
         xMinSelection=channel.plot.cyvoTecSelection.getTimeRangeMin();
      }
      else {
         // Without a selection the window ends now and starts 8*3600 seconds earlier, so
         // now=100000 gives 71200 to 100000.
         xMaxSelection=System.currentTimeMillis()/1000;
         xMinSelection=xMaxSelection-8*3600.;
      }
      // EGU is read only once. The history of the selected time window is read into block 1, and
      // again once block 1's end time plus tReread has passed.
      if (firstRead || dataBlock.size() < 2 || (dataBlock.get(1).tTo+tReread<System.currentTimeMillis()/1000) ) {
         if (firstRead) {
            EqAdr eaa = new EqAdr(channel.doocsAdr+".EGU");
            super.readEGU(eaa);
         }
         // The reference channel labels the shared X axis with its address and unit, since its
         // values become the X coordinates.
         if(channel.isRefChannel) {
            channel.plot.cyvoTecAxisX.eguText=channel.doocsAdr + "  "+ eguText;
         }
         // With fewer than two blocks the history goes to index 0 using firstData; otherwise it
         // replaces index 1 using refreshData.
         readHistBlock((long) xMinSelection, (long) xMaxSelection, dataBlock.size() < 2 ? 0 : 1,
               dataBlock.size() < 2 ? firstData : refreshData);
         firstRead=false;
         flag = true;
      }
      // A changed X axis range forces a repaint even when no history was read.
      if (xMin != channel.plot.cyvoTecAxisX.actMin || xMax != channel.plot.cyvoTecAxisX.actMax) {
         channel.plot.repaint();
         flag = true;
      }
      try {
         // Block 0 gets the live value on every call unless the address uses a file protocol.
         if ( ! adrActual.protocol().startsWith("file") ) {
            dataBlock.get(0).data.set_type(2);
            eq.get(adrActual, ed, dataBlock.get(0).data);  
            if (dataBlock.get(0).data.error() ==0 ) {
               errorMsg = null;
            }
            else {
               errorMsg = "ERROR!" + dataBlock.get(0).data.get_string();
            }
            // A live value without a timestamp gets the current time in seconds, because getYofX
            // ignores a zero time.
            if (dataBlock.get(0).data.get_time() == 0) dataBlock.get(0).data.set_time( (int) (System.currentTimeMillis()/1000) );
            flag = true;
         }
      } catch (Exception e) {
         // A read failure leaves the blocks in place, but clearing hasData stops the scaling,
         // drawing and point-finding loops from using them.
         errorMsg = "Read ERROR!" + e.toString();
         hasData = false;
         dataLength = 0;
      }
      hasNewData = flag;
      return flag;
   }

   @Override
   public void autoScaleX(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
      // Only the reference channel sets the X range, and it uses its own Y values because those
      // values become the X coordinates of the other channels.
      if (channel.isRefChannel) {
         double xLast=0.0;
         for (int j = 0; j < dataBlock.size(); j++) {
            if (hasData && dataBlock.get(j).data.error()==0) {
               int l = dataBlock.get(j).data.length();
               int i;
               if (dataBlock.get(j).data.type()!=0) {
                  if (dataBlock.get(j).data.type() != 101) {
                     // A non-array value is scanned as a single point.
                     l = 1;// no array as ref channel
                  }
                  for (i = 0; i < l; i++) {
                     double x;
                     float y;
                     TDS tds;
                     if (dataBlock.get(j).data.type() == 101) {
                        tds = dataBlock.get(j).data.get_tds(i);
                        if (tds == null) continue;
                        else{
                           y = tds.data;
                           x = tds.tm.value;
                        }
                     } else {
                        y = dataBlock.get(j).data.get_float();
                        x = dataBlock.get(j).data.get_time() / 1000L;
                     }
                     // isInTimeRange gets the last accepted time and the current one, so points
                     // outside the selection leave the axis unchanged.
                     if(channel.plot.cyvoTecSelection.isInTimeRange(xLast, x)) {
                        if (xaxis.isLog) {
                           // Non-positive values are skipped on a log axis because they have no
                           // logarithm.
                           if (y<=0.0) continue;
                        }
                        if (y > xaxis.actMax) {
                           xaxis.actMax = y;
                        }
                        if (y < xaxis.actMin) {
                           xaxis.actMin = y;
                        }
                        xLast=x;
                     }
                  }
               }
            }
         }
      }
   }
   @Override
   public void autoScaleY(CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
      // Every channel except the reference scales the Y axis, using the same scan as autoScaleX.
      if (!channel.isRefChannel) {
         double xLast=0.0;
         for (int j = 0; j < dataBlock.size(); j++) {
            if (hasData && dataBlock.get(j).data.error()==0) {
               int l = dataBlock.get(j).data.length();
               int i;
               if ( dataBlock.get(j).data.type()!=0 ) {
                  for (i = 0; i < l; i++) {
                     double x;
                     float y;
                     TDS tds;
                     if (dataBlock.get(j).data.type() == 101) {
                        tds = dataBlock.get(j).data.get_tds(i);
                        if (tds == null) {
                           continue;
                        }
                        else {
                           y = tds.data;
                           x = tds.tm.value;
                        }
                     } else {
                        y = dataBlock.get(j).data.get_float();
                        x = dataBlock.get(j).data.get_time() / 1000L;
                     }
                     if(channel.plot.cyvoTecSelection.isInTimeRange(xLast, x)) {
                        if (yaxis.isLog) {
                           if (y<=0.0) continue;
                        }
                        if (y > yaxis.actMax) {
                           yaxis.actMax = y;
                        }
                        if (y < yaxis.actMin) {
                           yaxis.actMin = y;
                        }
                        xLast=x;
                     }
                  }
               }
            }
         }
      }
   }

   @Override
   public double getYData(int idx) {
      // Treats the blocks as one flat index. With block lengths 1 and 5, idx 3 skips block 0 (idx
      // becomes 2) and reads element 2 of block 1; an index past every block returns 0.
      if ( idx > dataLength )return 0;
      int l = 0;
      int blocks = dataBlock.size();
      int block = 0;
      while (block < blocks && idx >= (l = dataBlock.get(block).data.length()) ) {
         idx = idx - l;
         block++;
      }
      if (block < blocks && idx < (l = dataBlock.get(block).data.length())) {
         double y=dataBlock.get(block).data.get_float(idx);
         return y;
      }
      
      return 0;
   }

   @Override
   public double getYofX(double x) {
      double tmpY=0.0, tmpY2=0.0, xFirst=0.0;
      // Without a reference container every X is 0.
      if(refContainer==null) return 0.0;
      int blocks = refContainer.dataBlock.size();
      for( int block=0; block<blocks; block++){
         EqData dat=refContainer.dataBlock.get(block).data;
         for(int i=0;i<dat.length();i++) {
            // Block 0 holds the reference's live scalar, and any time at or after its timestamp
            // gets that value.
            if(block==0) {//no array
               double xd=dat.get_time()/1000.0;
               tmpY=dat.get_float();
               if(xd!=0.0 && x>=xd) return tmpY;
            } else {//arrays
               double xd=dat.get_time(i)/1000.0;
               tmpY2=dat.get_float(i);
               // Array blocks are searched for the pair of samples around x, and the earlier value
               // is held. With samples (100, 5) and (200, 7), x=150 gives 5 and x=200 gives 7.
               if(xFirst!=0.0 && x>=xFirst && x<=xd) {
                  if(channel.plot.debug==1) System.out.format("Tin=%9.9g,T=%9.9g, Ypre=%.4g,Y=%.4g", x, xd, tmpY,tmpY2);
                  if(x==xd) return tmpY2;
                  else return tmpY;
               }
               tmpY=tmpY2; xFirst=xd;
            }
         }
      }
      // A time after every sample gets the last value read.
      return tmpY;
   }
   
   @Override
   public double getXData(int idx) {
      if ( idx > dataLength )return 0;
      int l = 0;
      int blocks = dataBlock.size();
      int block = 0;
      while (block < blocks && idx >= (l = dataBlock.get(block).data.length()) ) {
         idx = idx - l;
         block++;
      }
      if (block < blocks && idx < (l = dataBlock.get(block).data.length())) {
         // The X of a point is the reference value at the point's timestamp, not the timestamp
         // itself.
         double t=dataBlock.get(block).data.get_time(idx)/1000.0;
         return getYofX(t);
      }
      
      
      return 0;
   }

   @Override
   public String getToolTipText(double dataX, double dataY, String adrString) {
      double x,y;
      // Log axes carry log10 coordinates, so these are raised back to plain values for display.
      if (channel.plot.cyvoTecAxisX.isLog) x = Math.pow(10., dataX);
      else                                   x = dataX;
      if (channel.plot.cyvoTecAxisY.isLog) y = Math.pow(10., dataY);
      else                                   y = dataY;
      return String.format("X=%g, Y=%g : %s", x,y,adrString);
   }

   @Override
   public void findClosestDataPoint(DOOCSFindDataPoint dp, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
      double xmin        = xaxis.actMin;
      double xmax        = xaxis.actMax;
      double ymin        = yaxis.actMin;
      double ymax        = yaxis.actMax;
      int x2, y2, j, i, len;
      TDS tds;
      double x,y;
      AffineTransform tr = channel.plot.doocsAdrList.transformer;
      if(hasData) {
         // The limits are converted to log10 so they compare with the log-mapped point coordinates
         // below.
         if (xaxis.isLog) {
            xmin = Math.log10(xmin);
            xmax = Math.log10(xmax);
         }
         if (yaxis.isLog) {
            ymin = Math.log10(ymin);
            ymax = Math.log10(ymax);
         }
         for (j = 0; j < dataBlock.size(); j++) {
            len = dataBlock.get(j).data.length();
            for (i = 0; i < len; i++) {
               if (dataBlock.get(j).data.type() == 101) {
                  tds = dataBlock.get(j).data.get_tds(i);
                  if (tds != null) {
                     y = tds.data;
                     double t = tds.tm.value;
                     x=getYofX(t);
                  } else {
                     y = 0.0;
                     x = 0.0;
                  }
               } else {// no array for ref channel yet
                  y = dataBlock.get(j).data.get_float();
                  // A scalar value is paired with the reference's first flat value.
                  if(refContainer!=null) x=refContainer.getYData(0);
                  else x=0;
               }
               if (xaxis.isLog) {
                  // On a log axis a non-positive value is pinned to the log value -20 instead of
                  // being passed to log10.
                  if (x<=0.) {
                     x=-20.;
                  } else {
                     x = Math.log10(x);
                  }
               }
               if (yaxis.isLog) {
                  if (y<=0.) {
                     y=-20.;
                  } else {
                     y = Math.log10(y);
                  }
               }
               pt_s.setLocation(x, y);
               // The shared plot transformer maps data coordinates to pixels, and pt_s and pt are
               // overwritten for each point.
               tr.transform(pt_s, pt);
               x2 = (int) pt.getX();
               y2 = (int) pt.getY();
               // Only points inside the current axis ranges are offered to the finder.
               if (x >= xmin && x <= xmax && y >= ymin && y <= ymax) {
                  dp.find(x2, y2, x, y, getLocationAdr(0), getStatusMsg(i), channel);
               }
            }//i
         }//j
      }
      
      
   }

   @Override
   void paintComponent(Graphics g, CyvoTecAxis xaxis, CyvoTecAxis yaxis) {
      // The reference channel draws nothing itself; its data only supplies X values.
      if (!channel.isRefChannel) {
         int x2 = 0, y2 = 0, j, i, x1, y1, y0;
         boolean fl1,fl2;
         int d2; // up-down half length of line cross
         boolean isTDS=false;
         TDS tds;
         double xi=0.0+1000, xx=0.0, x,y;
         Point2D po= new java.awt.geom.Point2D.Double();
         Graphics2D g2d = (Graphics2D) g;
         AffineTransform tr = channel.plot.doocsAdrList.transformer;
         g2d.setColor(channel.lineColor);
         g2d.setStroke(channel.strokeSize);
         Color col = channel.lineColor;
         Rectangle clip =g2d.getClipBounds();
         // A partial repaint redraws only blocks of at most one value. A clip spanning the full
         // data-area width, or the plot's doAll flag, forces every block to be redrawn.
         boolean doAll=!singleUpdate;
         if( clip.x==channel.plot.dataAreaX0 && clip.width==(channel.plot.dataAreaX1-channel.plot.dataAreaX0)) doAll=true;
         if(channel.plot.doAll) doAll=true;
         // Cleared here, so partial mode lasts for one paint only.
         singleUpdate=false;

         int intColorFg = prepareDraw(g, col, tr, xaxis, yaxis);

         for (j = 0; j < dataBlock.size(); j++) {
            if (hasData && dataBlock.get(j).data.error() == 0 && (doAll || dataBlock.get(j).data.length()<=1)) {
               //baseline at the lower axis limit
               x = xaxis.actMin;
               y = yaxis.actMin;
               if (yaxis.isLog) {
                  y = Math.log10(y);
               }
               po.setLocation(x, y);
               tr.transform(po, pt);
               y0 = (int) pt.getY(); // y coord. of the baseline

               if( dataBlock.get(j).data.type()!= 0 ) {//not in error state

                  //First point of this block
                  isTDS = (dataBlock.get(j).data.type() == 101);
                  if (isTDS) {
                     tds = dataBlock.get(j).data.get_tds(0);
                     if (tds != null) {
                        y = tds.data;
                        double t = tds.tm.value;
                        x=getYofX(t);
                     } else {
                        y = 0.0;
                        x = 0.0;
                     }
                  } else {// no array for ref channel yet
                     y = dataBlock.get(j).data.get_float();
                     if(refContainer!=null) x=refContainer.getYData(0);
                     else x=0.0;
                  }
                  if (xaxis.isLog) {
                     if (x<=0.) {
                        x=-20.;
                     } else {
                        x = Math.log10(x);
                     }
                  }
                  if (yaxis.isLog) {
                     if (y<=0.) {
                        y=-20.;
                     } else {
                        y = Math.log10(y);
                     }
                  }
                  pt_s = new java.awt.geom.Point2D.Double();
                  pt_s.setLocation(x, y);
                  tr.transform(pt_s, pt);
                  x1 = (int) pt.getX();
                  y1 = (int) pt.getY();
                  // A block of one point ends where it starts.
                  x2 = x1;
                  y2 = y1;

                  //loop over TDS array excluding first point
                  for (i = 1; i < dataBlock.get(j).data.length(); i++) {
                     tds = dataBlock.get(j).data.get_tds(i);
                     // Samples with no time or a zero time are skipped, and the next line starts
                     // from the last valid point, which bridges the gap.
                     if (tds != null) {
                        if (tds.tm!=null) {
                           y = tds.data;
                           double t = tds.tm.value;
                           if (t!=0.0) {
                              x=getYofX(t);
                              if(channel.plot.debug==1) System.out.format("  Y=%.4g, X=%.4g, T=%.9g \n", y, x, t);
                              if (xaxis.isLog) {
                                 if (x<=0.) {
                                    x=-20.;
                                 } else {
                                    x = Math.log10(x);
                                 }
                              }
                              if (yaxis.isLog) {
                                 if (y<=0.) {
                                    y=-20.;
                                 } else {
                                    y = Math.log10(y);
                                 }
                              }
                              pt_s.setLocation(x, y);
                              tr.transform(pt_s, pt);
                              x2 = (int) pt.getX();
                              y2 = (int) pt.getY();

                              // A segment is drawn unless both of its ends lie left of the clip
                              // rectangle or both lie right of it.
                              fl1 = x1<clip.x && x2<clip.x;
                              fl2 = x1>clip.x+clip.width && x2>clip.x+clip.width;
                              if(isTDS && !fl1 && !fl2) {
                                 if (isTDS) drawDataPoint(g2d, x1, y1, x2, y2, y0, intColorFg, false);
                                 if (x1<xi) xi=x1;
                                 if (x2>xx) xx=x2;
                              }
                              x1 = x2;
                              y1 = y2;
                           }
                        }
                     }
                  }//i TDS array
                  if (isTDS) {
                     // After the loop x1,y1 equal x2,y2, so the last point is drawn as a
                     // zero-length segment; a one-point block draws its only point this way.
                     drawDataPoint(g2d, x1, y1, x2, y2, y0, intColorFg, false);
                  }
                  else {
                     // A scalar value is drawn as a cross spanning x1-3 to x1+3 horizontally and
                     // y1-3 to y1+3 vertically.
                     d2 = 3; //cross made of 2 boxes 'd2' pixels long
                     //check if points in illegal area
                     if ((x1 < clip.x && x2<clip.x) || (x1 > clip.x + clip.width && x2 > clip.x + clip.width)) {
                        // actValueX holds the left pixel of the cross, or 0 when the cross lies
                        // entirely outside the clip.
                        actValueX=0;
                     }
                     else{
                        actValueX=x1-d2;
                        //line cross
                        drawDataPoint(g2d, x1 - d2, y1, x1 + d2, y1, y0, intColorFg, false);
                        drawDataPoint(g2d, x1, y1 - d2, x1, y1 + d2, y0, intColorFg, false);
                     }
                  }
               }
            }
         }
      }
   }
}
