/*
 * Runs the CyvoTec plots against live properties reached through EqCall and checks their data,
 * drawing, mouse handling and parameters. Each test starts plots through run, which sets the given
 * parameters, a 0.2 s update time and a 400 by 250 size, switches on run mode and records the plot
 * for the @After method to stop. Since the plots fetch data on their own, tests change values with
 * write and poll with waitFor until the first channel's data container shows the result. Drawing
 * is checked by painting into an image and counting pixels of exactly one colour.
 */
package CyvoTec;

import static org.junit.Assert.*;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Test;

import ttf.doocs.clnt.EqAdr;
import ttf.doocs.clnt.EqCall;
import ttf.doocs.clnt.EqData;

/**
 * The plots on properties of the DOOCS stand-in (facility TEST.PLOT and TEST.DOOCS).
 */
public class PlotsTest {
  private final EqCall eq = new EqCall();
  private final java.util.List<CyvoTecPlot> plots = new java.util.ArrayList<CyvoTecPlot>();

  /**
   * Polls up to 200 times, 50 ms apart, so about 10 s; the assertion checks once more, so a
   * condition that turns true during the last sleep still passes.
   */
  static void waitFor(String what, BooleanSupplier ok) throws Exception {
    for (int i = 0; i < 200 && !ok.getAsBoolean(); i++)
      Thread.sleep(50);
    assertTrue(what, ok.getAsBoolean());
  }

  private <T extends CyvoTecPlot> T run(T plot, String... parameters) {
    for (int i = 0; i < parameters.length; i += 2)
      plot.setDOOCSParameter(parameters[i], parameters[i + 1]);
    // Set after the caller's pairs, so it wins over any updateTime passed in.
    plot.setDOOCSParameter("updateTime", "0.2");
    // A size is needed for paint: a component never laid out is 0 by 0, and a BufferedImage of
    // width 0 throws IllegalArgumentException.
    plot.setSize(400, 250);
    plot.setRunMode(true);
    plots.add(plot);
    return plot;
  }

  /**
   * Stops every plot run started, so no plot keeps polling into the next test.
   */
  @After
  public void stop() {
    for (CyvoTecPlot p : plots)
      p.setRunMode(false);
  }

  private void write(String adr, String values) {
    EqData in = new EqData();
    // A value with a space is sent as type code 19, any other as code 2; set_from_string parses
    // the text, and the set must report error 0.
    in.set_type(values.contains(" ") ? 19 : 2);
    in.set_from_string(values);
    assertEquals(0, eq.set(new EqAdr(adr), in).error());
  }

  private static DOOCSDataContainer container(CyvoTecPlot plot) {
    // Every test reads the first channel of the first address list, the one a single adr produces.
    return plot.doocsAdrList.list.get(0).channels.get(0).dataContainer;
  }

  static BufferedImage paint(CyvoTecPlot plot) {
    BufferedImage image = new BufferedImage(plot.getWidth(), plot.getHeight(), BufferedImage.TYPE_INT_RGB);
    Graphics2D g = image.createGraphics();
    g.setClip(0, 0, plot.getWidth(), plot.getHeight());
    plot.paintComponent(g);
    return image;
  }

  /**
   * Counts exact RGB matches only, so blended edge pixels are missed; the tests therefore compare
   * with lower bounds.
   */
  static int count(BufferedImage image, Color c) {
    int n = 0;
    for (int x = 0; x < image.getWidth(); x++)
      for (int y = 0; y < image.getHeight(); y++)
        if (image.getRGB(x, y) == c.getRGB())
          n++;
    return n;
  }

  @Test
  public void spectrumWithLabelsFollowsItsProperty() throws Exception {
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.DOOCS/PANEL/LOC2/SPECTRUM");
    DOOCSDataContainer c = container(plot);
    waitFor("data", () -> c.getDataLength() == 11 && c.getYData(5) == 6f);
    assertEquals("second profile", c.descriptionMsg.trim());
    assertEquals("mm", c.eguText);
    assertTrue(count(paint(plot), plot.doocsAdrList.list.get(0).channels.get(0).lineColor) > 50);
    write("TEST.DOOCS/PANEL/LOC2/SPECTRUM", "9 9 9 9 9 9 9 9 9 9 9");
    waitFor("follows", () -> c.getYData(5) == 9f);
  }

  @Test
  public void spectrumAgainstAReferenceSpectrum() throws Exception {
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECTXY), "adr", "TEST.PLOT/WAVE/LOC/SPECTRUM",
        "refAdr", "TEST.PLOT/WAVE/LOC/REFERENCE");
    DOOCSDataContainer c = container(plot);
    waitFor("xy data", () -> c.hasValidData() && c.getXData(7) == 7.0);
    assertTrue(plot.doocsRefChannels.channels.get(0).isRefChannel);
    waitFor("x from the reference", () -> plot.cyvoTecAxisX.actMax >= 9 && plot.cyvoTecAxisX.actMax <= 12);
  }

  @Test
  public void legendAndLineStyles() throws Exception {
    // The second address must fail: its channel has to report a legend error while the first still
    // gets data.
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr",
        "TEST.DOOCS/PANEL/LOC1/SPECTRUM,TEST.DOOCS/NO_SUCH/LOC*/SPECTRUM", "showLegend", "true");
    DOOCSChannel good = plot.doocsAdrList.list.get(0).channels.get(0);
    DOOCSChannel bad = plot.doocsAdrList.list.get(1).channels.get(0);
    waitFor("error and data", () -> bad.getLegendError() && good.dataContainer.hasValidData());
    assertFalse(good.getLegendError());
    // With the failing channel present, more than 20 pixels must be pure red.
    assertTrue(count(paint(plot), Color.RED) > 20);

    java.util.Set<String> drawn = new java.util.HashSet<String>();
    CyvoTec.utils.StyleComboBox styles = new CyvoTec.utils.StyleComboBox();
    assertFalse("icons, not their text to edit", styles.isEditable());
    // Each combo entry is drawn in turn and the whole pixel buffer kept as a string; the set
    // reaches the number of LineStyle values only if that many entries draw different images.
    for (int i = 0; i < styles.getItemCount(); i++) {
      styles.setSelectedIndex(i);
      good.lineStyle = styles.getStyle();
      // The cast holds because a TYPE_INT_RGB image keeps its pixels in a DataBufferInt.
      drawn.add(Arrays.toString(((java.awt.image.DataBufferInt) paint(plot).getRaster().getDataBuffer()).getData()));
    }
    assertEquals(DOOCSChannel.LineStyle.values().length, drawn.size());
  }

  @Test
  public void axesDragAutoscaleAndLog() throws Exception {
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.DOOCS/PANEL/LOC1/SPECTRUM");
    CyvoTecAxis x = plot.cyvoTecAxisX, y = plot.cyvoTecAxisY;
    waitFor("autoscale", () -> x.actMin == 0 && x.actMax >= 11 && x.actMax <= 12 && y.actMax >= 25 && y.actMax <= 30);
    paint(plot);
    // The press point lies 5 pixels past dataAreaY1, in the middle of the data area's width.
    int below = plot.dataAreaY1 + 5, at = (plot.dataAreaX0 + plot.dataAreaX1) / 2;
    double span = x.actMax - x.actMin;
    // A right-button drag of 40 pixels must shrink the x span and switch autoscale off.
    drag(plot, at, below, at + 40, below, InputEvent.BUTTON3_DOWN_MASK);
    assertTrue(x.actMax - x.actMin < span);
    assertFalse(x.autoScale);
    drag(plot, at, below, at - 40, below, 0); // past the end: out to the default bound
    assertEquals(x.defaultMax, x.actMax, 0);

    plot.setDOOCSParameter("yIsLog", "true");
    // On a log axis roundUp(0.5, 25) must widen to 0.1 and 100 with 3 major ticks.
    y.roundUp(0.5, 25);
    assertEquals(0.1, y.actMin, 1e-12);
    assertEquals(100, y.actMax, 1e-9);
    assertEquals(3, y.nMajorTicks);

    CyvoTecAxis log = new CyvoTecAxis(plot);
    log.isLog = true;
    log.actMin = 0.1;
    log.actMax = 100;
    log.limitMin = 0.01;
    log.rescaleDrag(-0.5, 1); // past the lower end: a thousandth of 0.1, held at the limit
    assertEquals(0.01, log.actMin, 0);
  }

  private static void drag(CyvoTecPlot plot, int x0, int y0, int x1, int y1, int buttons) {
    // Buttons 0 means a left-button drag; the press carries the button number, the drag the mask,
    // and the release no modifiers.
    int button = buttons == 0 ? InputEvent.BUTTON1_DOWN_MASK : buttons;
    plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0, button, x0, y0, 1, false,
        buttons == 0 ? MouseEvent.BUTTON1 : MouseEvent.BUTTON3));
    plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_DRAGGED, 0, button, x1, y1, 1, false));
    plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_RELEASED, 0, 0, x1, y1, 1, false));
  }

  @Test
  public void channelListsExpandMergeAndGiveTips() throws Exception {
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.DOOCS/PANEL/LOC*/SPECTRUM");
    DOOCSChannelList list = plot.doocsAdrList.list.get(0);
    // The wildcard location expands into one channel per matching location, LOC2 coming second.
    assertEquals(2, list.channels.size());
    assertEquals("TEST.DOOCS/PANEL/LOC2/SPECTRUM", list.channels.get(1).doocsAdr);

    CyvoTecPlot merged = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "///SPECTRUM");
    // Setting the full address merges "///SPECTRUM" into it, as DOOCSParser.inherit does for a
    // widget in a pane.
    merged.setFullDoocsAddress("TEST.DOOCS/PANEL/LOC1/");
    DOOCSChannel ch = merged.doocsAdrList.list.get(0).channels.get(0);
    assertEquals("TEST.DOOCS/PANEL/LOC1/SPECTRUM", ch.doocsAdr);
    waitFor("data", () -> ch.dataContainer.hasValidData() && merged.cyvoTecAxisY.actMax >= 25);
    paint(merged);
    java.awt.geom.Point2D peak = merged.toPixel(5, 25);
    // Offset by 2 and 1 pixels from the pixel of x 5, y 25, so the click lands near, not exactly
    // on, the data point.
    MouseEvent at = new MouseEvent(merged, MouseEvent.MOUSE_CLICKED, 0, 0, (int) peak.getX() + 2,
        (int) peak.getY() + 1, 1, false);
    assertEquals("X=5.00000, Y=25.0000 : TEST.DOOCS/PANEL/LOC1/SPECTRUM", merged.getToolTipText(at));
    // The click must pin a data tip with the tool tip's text, and a point 4 pixels right of and 4
    // above that tip's position must hit tip 0.
    merged.dispatchEvent(at);
    assertEquals(merged.getToolTipText(at), ch.getDataTipText(0));
    assertEquals(0, merged.doocsAdrList.list.get(0).isOnDataTip(ch.getDataTipPosition(0).x + 4, ch.getDataTipPosition(0).y - 4));

    CyvoTecPlot location = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTLOCATION), "adr", "TEST.DOOCS/PANEL/*/INT");
    // A location plot keeps one channel for the wildcard and must collect two values, one per
    // location.
    assertEquals(1, location.doocsAdrList.list.get(0).channels.size());
    waitFor("one value a location", () -> container(location).getDataLength() == 2);
  }

  @Test
  public void parametersRoundTripThroughXml() throws Exception {
    for (CyvoTecPlot plot : new CyvoTecPlot[] { new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), new CyvoTecHist() }) {
      plot.setDOOCSParameter("name", "p1");
      plot.setDOOCSParameter("adr", "A/B/C/D,A/B/C/E");
      plot.setDOOCSParameter("yMin", "-5.0");
      plot.setDOOCSParameter("yMax", "5.0");
      plot.setDOOCSParameter("xHasGrid", "true");
      plot.setDOOCSParameter("showLegend", "true");
      // Serialised to XML and parsed back: the name comes from the root's attribute, each
      // non-empty child element becomes a parameter of the copy.
      String xml = plot.getDOOCSXmlStructure().toString();
      org.w3c.dom.Element e = javax.xml.parsers.DocumentBuilderFactory.newInstance().newDocumentBuilder()
          .parse(new org.xml.sax.InputSource(new java.io.StringReader(xml))).getDocumentElement();
      CyvoTecPlot copy = plot instanceof CyvoTecHist ? new CyvoTecHist() : new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT);
      copy.setDOOCSParameter("name", e.getAttribute("name"));
      for (org.w3c.dom.Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
        if (n instanceof org.w3c.dom.Element && !n.getTextContent().isEmpty())
          copy.setDOOCSParameter(n.getNodeName(), n.getTextContent());
      // String.valueOf turns a null on either side into "null", so a parameter left unset must
      // stay unset in the copy.
      for (JalveZo.DOOCSParameter p : plot.getDOOCSParameterList())
        if (!p.parameter.equals("bounds"))
          assertEquals(p.parameter, String.valueOf(plot.getDOOCSParameter(p.parameter)),
              String.valueOf(copy.getDOOCSParameter(p.parameter)));
      assertEquals(2, copy.doocsAdrList.list.size());
    }
  }

  // ////////////////////////////////////////////////////////// history and reference plots

  @Test
  public void historyShowsArchiveAndLiveValue() throws Exception {
    write("TEST.PLOT/HIST/LOC/VALUE", "2.0");
    CyvoTecHist plot = run(new CyvoTecHist(), "adr", "TEST.PLOT/HIST/LOC/VALUE");
    DOOCSDataContainerHist c = (DOOCSDataContainerHist) container(plot);
    // Block 0 holds the live value and block 1 the archive, which must have at least two points,
    // the first being 1.0.
    waitFor("archive", () -> c.dataBlock.size() > 1 && c.dataBlock.get(1).data.array_length() >= 2);
    assertEquals(1.0f, c.dataBlock.get(1).data.get_tds(0).data, 0);
    write("TEST.PLOT/HIST/LOC/VALUE", "3.0");
    waitFor("live value", () -> c.dataBlock.get(0).data.get_float() == 3.0f);
    assertTrue(count(paint(plot), plot.doocsAdrList.list.get(0).channels.get(0).lineColor) > 5);

    // A fresh axis pinned at 2 to 2: autoScaleY must lower its minimum to 1.
    CyvoTecAxis y = new CyvoTecAxis(plot);
    y.actMin = y.actMax = 2;
    c.autoScaleY(plot.cyvoTecAxisX, y);
    assertEquals("the smallest value written", 1, y.actMin, 0);
  }

  @Test
  public void logicPlotNamesItsBits() throws Exception {
    // A temporary JSVN_ROOT holds the bit names file, named after the address with each "/" as "#"
    // and ending in .plog.
    File root = Files.createTempDirectory("svn").toFile();
    new File(root, "global/bitNames").mkdirs();
    Files.write(new File(root, "global/bitNames/TEST.PLOT#HIST#LOC#BITS.plog").toPath(),
        "# bit names\nready\nerror\n".getBytes());
    // The property stays set for the rest of the JVM, so later tests see the same root.
    System.setProperty("JSVN_ROOT", root.getPath());
    CyvoTecHist plot = run(new CyvoTecHist(), "adr", "TEST.PLOT/HIST/LOC/BITS", "isLogicPlot", "true");
    assertEquals("ready", plot.bitNames[0]);
    assertEquals("error", plot.bitNames[1]);
    DOOCSDataContainerHist c = (DOOCSDataContainerHist) container(plot);
    waitFor("bits", () -> c.dataBlock.get(0).data.get_int() == 5);
    assertTrue(count(paint(plot), plot.doocsAdrList.list.get(0).channels.get(0).lineColor) > 5);
  }

  @Test
  public void historyAgainstAReferenceValue() throws Exception {
    write("TEST.PLOT/HIST/LOC/REF", "20.0");
    write("TEST.PLOT/HIST/LOC/VALUE", "4.0");
    CyvoTecPlot plot = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTHISTXY), "adr", "TEST.PLOT/HIST/LOC/VALUE",
        "refAdr", "TEST.PLOT/HIST/LOC/REF");
    DOOCSDataContainer c = container(plot);
    waitFor("points", () -> ((DOOCSDataContainerHist) c).dataBlock.size() > 1 && c.hasData);
    // Queries y at the current time in seconds, which must be positive once the XY points are
    // built.
    waitFor("y against the reference", () -> c.getYofX(System.currentTimeMillis() / 1000.) > 0);
    assertEquals(20.0, ((DOOCSDataContainerHistXY) c).getXData(0), 0);
    c.getDataLength(); // index 1 is the first point of the archive
    assertEquals(((DOOCSDataContainerHist) c).dataBlock.get(1).data.get_float(0), c.getYData(1), 0);
    assertTrue(c.getXData(1) > 0);
  }

  @Test
  public void histogramBinsAndStatistics() throws Exception {
    // Ten values 1 to 10: mean 5.5, sample SD sqrt(82.5 / 9) = 3.028, RMS sqrt(385 / 10) = 6.205,
    // matching the awaited text.
    write("TEST.PLOT/WAVE/LOC/SPECTRUM", "1 2 3 4 5 6 7 8 9 10");
    CyvoTecPlot src = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.PLOT/WAVE/LOC/SPECTRUM");
    waitFor("source", () -> container(src).getYData(9) == 10f);
    // xMinMax "0 20" covers every value, so the bins must add up to 10.
    CyvoTecRefHistgram histogram = run(new CyvoTecRefHistgram(src), "xMinMax", "0 20");
    waitFor("statistics", () -> histogram.doocsAdrList.list.size() == 1
        && "Mean=5.500, SD=3.028, RMS=6.205, N=10".equals(container(histogram).mathResult));
    DOOCSDataContainer h = container(histogram);
    assertSame(histogram, histogram.doocsAdrList.list.get(0).plot);
    DOOCSDataContainer none = new DOOCSDataContainerRefHISTOGRAM(h.channel, null);
    assertFalse(none.update());
    none.autoScaleX(histogram.cyvoTecAxisX, histogram.cyvoTecAxisY);
    double sum = 0;
    for (int i = 0; i < h.getDataLength(); i++)
      sum += h.getYData(i);
    assertEquals(10, sum, 0);
  }

  @Test
  public void dftPeaksAtTheSineFrequency() throws Exception {
    StringBuilder sine = new StringBuilder();
    // Eight full periods in 64 samples at step 1 put the peak at 8 / 64 = 0.125.
    for (int i = 0; i < 64; i++)
      sine.append(Math.sin(2 * Math.PI * 8 * i / 64)).append(' ');
    write("TEST.PLOT/WAVE/LOC/SINE", sine.toString().trim());
    CyvoTecPlot src = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.PLOT/WAVE/LOC/SINE");
    waitFor("source", () -> container(src).getDataLength() == 64);
    CyvoTecRefDFT dft = run(new CyvoTecRefDFT(src));
    for (boolean hann : new boolean[] { false, true }) {
      // Checked with and without the Hann window; recalcFlag asks the plot to recompute with the
      // new setting.
      dft.checkBoxHanningWindow.setSelected(hann);
      dft.recalcFlag = true;
      waitFor("peak at 1/8 (Hann " + hann + ")", () -> !dft.doocsAdrList.list.isEmpty()
          && container(dft).getDataLength() == 64 && Math.abs(peak(container(dft)) - 0.125) < 1e-9);
    }
  }

  /** the frequency of the largest magnitude below half the length */
  private static double peak(DOOCSDataContainer d) {
    int best = 0;
    // Only the first half is searched, since the DFT of real input mirrors around half the length;
    // on ties the earlier index wins.
    for (int i = 0; i < d.getDataLength() / 2; i++)
      if (d.getYData(i) > d.getYData(best))
        best = i;
    return d.getXData(best);
  }

  @Test
  public void dftOfASpectrumWithItsOwnStep() throws Exception {
    float[] v = new float[60]; // 0.2 Hz sampled every 0.5 s: 6 periods
    for (int i = 0; i < v.length; i++)
      v[i] = (float) Math.sin(2 * Math.PI * 0.2 * i * 0.5);
    EqData in = new EqData();
    // Step 0.5 s over 60 samples gives a frequency resolution of 1 / 30 Hz, so 0.2 Hz falls
    // exactly on bin 6.
    in.set("", new ttf.doocs.clnt.time_t(0), 0f, 0.5f, 0, v, v.length);
    assertEquals(0, eq.set(new EqAdr("TEST.PLOT/WAVE/LOC/SINE"), in).error());
    CyvoTecPlot src = run(new CyvoTecPlot(CyvoTecPlot.PlotType.PLOTSPECT), "adr", "TEST.PLOT/WAVE/LOC/SINE");
    waitFor("source", () -> container(src).getDataLength() == 60 && container(src).getDataInc() == 0.5);
    CyvoTecRefDFT dft = run(new CyvoTecRefDFT(src), "xIsLog", "true");
    waitFor("peak at 0.2 Hz", () -> !dft.doocsAdrList.list.isEmpty()
        && container(dft).getDataLength() == 60 && Math.abs(peak(container(dft)) - 0.2) < 1e-6);
    // the legend's line alone has about 30 such pixels
    assertTrue("drawn on the log axis", count(paint(dft), dft.doocsAdrList.list.get(0).channels.get(0).lineColor) > 200);

    src.cyvoTecSelection.setActive(true);
    src.cyvoTecSelection.set(5, -2, 25, 2); // samples 10 to 50
    dft.recalcFlag = true;
    // 5 / 0.5 = 10 and 25 / 0.5 = 50, so with both ends counted the DFT gets 41 samples.
    waitFor("41 samples selected", () -> container(dft).getDataLength() == 41);
  }
}
