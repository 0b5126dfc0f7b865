/*
 * Reads a BeerXML recipe from a stream with a SAX handler and turns it into a Recipe plus lists of
 * malts, hops, mash steps, miscellaneous adjuncts and yeasts. While parsing, the handler keeps a
 * path string of the open container elements and collects each leaf element's text into a shared
 * map. It builds one model object whenever an ingredient or mash step element closes, and it
 * gathers the direct children of RECIPE separately and applies them when RECIPE closes. After the
 * parse, parseRecipe rescales the recipe, converts it for the USA unit system, and recomputes its
 * derived values. loadInto hands the resulting lists to a RecipeActivity, while importFromUri
 * reads a content Uri and saves the result through the app's helper.
 */
package app.collections;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import app.database.StyleDbHelper;
import app.model.Adjunct;
import app.model.Hop;
import app.model.MashStep;
import app.model.Malt;
import app.model.TimedNote;
import app.model.Yeast;
import app.options.CatalogType;
import app.options.MeasureUnit;
import app.options.TimeUnit2;
import app.options.UnitSystem;
import app.options.adjunct.AdjunctType;
import app.options.adjunct.AdjunctUsage;
import app.options.fermentation.CarbonType;
import app.options.yeast.YeastForm;
import app.options.yeast.YeastStep;
import app.options.yeast.YeastType;
import app.grain.GrainType;
import app.hop.HopUsage;
import app.options.mash.MashRest;
import app.options.mash.MashStepMethod;

import common.base.util.math.NumberUtils;

import dev.bradavio.brewersbook.MyApp;
import dev.bradavio.brewersbook.recipe.Recipe;
import dev.bradavio.brewersbook.recipe.RecipeActivity;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Construct it with a Context, then call loadInto or importFromUri. The public lists hold the
 * results of the most recent parse, so callers can read them once either call returns.
 */
public class BeerXmlImporter {
  
  /**
   * Each parseRecipe call replaces all six lists with new ones. Lists already handed to an
   * activity or a saver therefore keep their contents when a later parse runs.
   */
  public List<Malt> fermentables = new ArrayList<>();
  public List<Hop> hops = new ArrayList<>();
  public List<MashStep> mashSteps = new ArrayList<>();
  public List<Adjunct> miscs = new ArrayList<>();
  public List<Yeast> yeasts = new ArrayList<>();
  public List<TimedNote> logs = new ArrayList<>();
  /**
   * Cast to RecipeActivity in loadInto and passed to the new Recipe in importFromUri.
   */
  public Context context;
  
  /**
   * Parses, then hands the fermentable, hop, mash step and yeast lists to the activity. context
   * must be a RecipeActivity or the cast throws ClassCastException. miscs and logs are not
   * handed over.
   */
  public void loadInto(Recipe brewData, InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
    
    // parseRecipe assigns fresh list objects to the fields, so the references assigned below are
    // the lists it has just filled. The activity and this importer then share the same list
    // instances.
    parseRecipe(brewData, inputStream);
    
    ((RecipeActivity) context).grainList.items = fermentables;
    ((RecipeActivity) context).hopList.items = hops;
    ((RecipeActivity) context).stepList.items = mashSteps;
    ((RecipeActivity) context).yeastList.items = yeasts;
  
  }
  
  
  /**
   * Fills brewData and the list fields in one SAX pass, then post-processes. Any parser, I/O or
   * configuration exception propagates, and brewData may then be partly filled.
   */
  public void parseRecipe(Recipe brewData, InputStream inputStream) throws IOException, ParserConfigurationException, SAXException {
    
    // Captured as METRIC and used later as the source unit when the new batch volume is
    // converted for USA.
    UnitSystem recipeUnit = brewData.data.unit = UnitSystem.METRIC;
    fermentables = new ArrayList<>();
    hops = new ArrayList<>();
    mashSteps = new ArrayList<>();
    miscs = new ArrayList<>();
    yeasts = new ArrayList<>();
    logs = new ArrayList<>();
    // The one-slot array lets the anonymous handler replace the map on every element, because a
    // captured local must itself stay effectively final.
    final Map[] attrs = {null}; // attributes of the current element
    // Cleared when a FERMENTABLE, HOP, MISC, YEAST or MASH_STEP starts. A STYLE does not clear
    // it, so a field the STYLE lacks keeps the value last stored under that name.
    final GenericHashMap<String, String> dict = new GenericHashMap<>(); // values of the current ingredient element
    // Holds only the leaf elements whose path is exactly the root marker, that is, direct children
    // of RECIPE. A NAME inside STYLE or HOP therefore never overwrites the recipe name. It is
    // cleared each time a RECIPE starts.
    final GenericHashMap<String, String> recipeData = new GenericHashMap<>(); // recipe root elements
    // newSAXParser can throw ParserConfigurationException, which parseRecipe declares and passes
    // on to its caller.
    SAXParserFactory factory = SAXParserFactory.newInstance();
    SAXParser saxParser = factory.newSAXParser();
    DefaultHandler handler = new DefaultHandler() {
      // elementName is the most recently started element; text is the character data collected
      // since that start.
      String elementName = null;
      String text = null;
      // One "_NAME*" segment is appended per open container; for example, inside a hop the path is
      // "RECIPE*_HOPS*_HOP*".
      String path = "";
      
      // external entities are never loaded
      @Override
      public InputSource resolveEntity(String publicId, String systemId) {
        // Every external entity reference resolves to empty text, so it contributes nothing to the
        // collected values.
        return new InputSource(new StringReader(""));
      }
      
      // SAX may deliver one element's text in several chunks, so the chunks are appended rather
      // than assigned.
      @Override
      public void characters(char[] ch, int start, int length) {text += new String(ch,start,length);}
      @Override
      public void startElement(String uri, String localName, String name, Attributes attributes) {
        // Resetting here means text ends up holding only the content of the element that started
        // last.
        text = "";
        elementName = name;
        // A new map is built for each element, so attrs[0] only ever reflects the latest start
        // tag.
        attrs[0] = new HashMap<>();
        for(int i = 0; i < attributes.getLength(); i++){
          String key = attributes.getLocalName(i);
          String value = attributes.getValue(i);
          attrs[0].put(key, value);
        } // get attributes
        StringBuilder sb_path = null;
        // Tag names are matched exactly against the uppercase BeerXML constants, so a tag in
        // another case leaves the path unchanged. Tags not listed here, such as WATER, leave the
        // path as it is.
        switch (name) {
          case BeerXML.ROOT: // RECIPE, root element
            recipeData.clear();
            // The path is assigned rather than appended, so each RECIPE starts again from the bare
            // root marker.
            path = BeerXML.ROOT +"*"; break;
          case BeerXML.CHILD_MASHSTEPS: // MashSteps
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_MASHSTEPS )
                    .append("*")
                    .toString(); break;
          case BeerXML.ELEMENT_MASHSTEP: // MashStep
            // Clearing at each ingredient start stops one item's fields from leaking into the
            // next. For example, a hop without NOTES gets "" instead of the previous hop's notes.
            dict.clear();
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_MASHSTEP )
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_FERMENTABLES: // Grains
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_FERMENTABLES )
                    .append("*")
                    .toString(); break;
          case BeerXML.ELEMENT_FERMENTABLE: // Grain
            dict.clear();
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_FERMENTABLE )
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_HOPS: // Hops
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_HOPS )
                    .append("*")
                    .toString(); break;
          case BeerXML.ELEMENT_HOP: // Hop
            dict.clear();
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_HOP )
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_MISCS: // MISCS
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_MISCS )
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_MISC: // MISC
            dict.clear();
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_MISC )
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_YEASTS: // YEASTS
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_YEASTS )
                    .append("*")
                    .toString(); break;
          case BeerXML.ELEMENT_YEAST: // Yeast
            dict.clear();
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_YEAST)
                    .append("*")
                    .toString(); break;
          case BeerXML.CHILD_WATERS: // Waters
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_WATERS)
                    .append("*")
                    .toString(); break;
          // STYLE adds a segment so that its NAME is kept out of recipeData. It still writes into
          // dict.
          case BeerXML.ELEMENT_STYLE: // Style
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_STYLE)
                    .append("*")
                    .toString(); break;
          // The segment is built from ELEMENT_EQUIP, and endElement removes it using the same
          // constant.
          case BeerXML.ELEMENT_EQUIP: // Equipment
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.ELEMENT_EQUIP)
                    .append("*")
                    .toString(); break;
          case BeerXML.ELEMENT_MASH: // Mash
            sb_path = new StringBuilder();
            path = sb_path
                    .append(path)
                    .append("_" + BeerXML.CHILD_MASH)
                    .append("*")
                    .toString(); break;
        }
      }
      
      @Override
      public void endElement(String uri, String localName, String name) {
        // elementName matches only if no other element started since this one opened, which is
        // true only of a leaf. Container ends therefore skip storing text.
        if(elementName.equals(name)) {
          // attributes are collected but not used
          for(Object entry :  attrs[0].entrySet()) {
          }
          // Every leaf is stored by tag name whatever its path. The ingredient cases below read
          // dict when their element closes.
          dict.put(elementName, text); // elements->dictionary, e.g. temp->20.0
          switch (path) {
            // Only a path equal to "RECIPE*" qualifies. A leaf nested under any tracked container
            // carries extra segments and is left out.
            case BeerXML.ROOT+"*": recipeData.put(elementName, text); break;
          }
        }
        // Container ends remove their path segment. Ingredient and mash step ends also build an
        // object from dict and add it to its list. RECIPE and STYLE ends write into brewData.
        switch (name) {
          case BeerXML.ROOT: // RECIPE, final element
            // A local alias for recipeData. Every lookup below turns a missing field into ""
            // before it is used.
            GenericHashMap<String, String> recipeDateSrc = recipeData;
        
            brewData.category = CatalogType.RECIPES;
            // A missing NAME or BREWER becomes "".
            brewData.data.name = ((recipeDateSrc.get(BeerXML.ATTR_NAME)!=null ? recipeDateSrc.get(BeerXML.ATTR_NAME) : "")) +"";
            brewData.data.brewer = ((recipeDateSrc.get(BeerXML.ATTR_BREWER)!=null ? recipeDateSrc.get(BeerXML.ATTR_BREWER) : "")) +"";
            brewData.data.bathVol = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_BATCHSIZE)!=null ? recipeDateSrc.get(BeerXML.ATTR_BATCHSIZE) : "")+"");
            brewData.data.bathPreBoilVol = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_PREBOILSIZE)!=null ? recipeDateSrc.get(BeerXML.ATTR_PREBOILSIZE) : "")+"");
            // The cast truncates, so a BOIL_TIME of "60.9" becomes 60.
            brewData.data.boilTime = (int) NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_BOILTIME)!=null ? recipeDateSrc.get(BeerXML.ATTR_BOILTIME) : "")+"");
            brewData.data.effect = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_EFFICIENCY)!=null ? recipeDateSrc.get(BeerXML.ATTR_EFFICIENCY) : "")+"");
            brewData.data.OG_SG = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_OG)!=null ? recipeDateSrc.get(BeerXML.ATTR_OG) : "")+"");
            // OG is read as specific gravity and also stored converted to Plato. parseRecipe later
            // checks this Plato value for zero.
            brewData.data.OG = Recipe.sgToPlato(brewData.data.OG_SG);
            brewData.data.carbonVol = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_CARBONIZATION)!=null ? recipeDateSrc.get(BeerXML.ATTR_CARBONIZATION) : "")+"");
            // Truncated to an int, so 4.5 becomes 4.
            brewData.data.kegTemp = (int) NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_CARBONIZATIONTEMP)!=null ? recipeDateSrc.get(BeerXML.ATTR_CARBONIZATIONTEMP) : "")+"");
            brewData.data.carbonNote = ((recipeDateSrc.get(BeerXML.ATTR_PRIMINGSUGAR)!=null ? recipeDateSrc.get(BeerXML.ATTR_PRIMINGSUGAR) : "")) +"";
            // Only the exact text "TRUE" selects KEG_FORCE. "true", any other text or a missing
            // field gives BOTTLE_SUGAR.
            brewData.data.carbonType = ((recipeDateSrc.get(BeerXML.ATTR_FORCEDCARBONIZATION)!=null ? recipeDateSrc.get(BeerXML.ATTR_FORCEDCARBONIZATION) : "")+"").equals("TRUE") ? CarbonType.KEG_FORCE : CarbonType.BOTTLE_SUGAR;
            // Divided by 10, so a TASTE_RATING of 35 becomes 3.5.
            brewData.data.tasteRating = (float) NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_TASTERATING)!=null ? recipeDateSrc.get(BeerXML.ATTR_TASTERATING) :"")+"") / 10f;
            brewData.data.tasteNote = ((recipeDateSrc.get(BeerXML.ATTR_TASTENOTES)!=null ? recipeDateSrc.get(BeerXML.ATTR_TASTENOTES) :"")+"");
            brewData.data.notes = ((recipeDateSrc.get(BeerXML.ATTR_NOTES)!=null ? recipeDateSrc.get(BeerXML.ATTR_NOTES) :"")+"");
        
            double temp;
        
            // Primary Yeast
            temp = NumberUtils.parseDouble(((recipeDateSrc.get(BeerXML.ATTR_PRIMARYTEMP)!=null ? recipeDateSrc.get(BeerXML.ATTR_PRIMARYTEMP) : "")+""));
            // A fermentation stage entry is created only when its temperature parses above 0. For
            // example, PRIMARY_TEMP 19 with PRIMARY_AGE 14 adds a PRIMARY entry at 19 for 14 days.
            // RECIPE closes after YEASTS, so these entries follow the pitched yeasts in the list.
            if (temp > 0) {
              Yeast primaryYeast = new Yeast();
              primaryYeast.mStep = YeastStep.PRIMARY;
              // The entry's name is the text of its step constant.
              primaryYeast.mName = primaryYeast.mStep.toString();
              primaryYeast.mTemp = temp;
              primaryYeast.mTime = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_PRIMARYAGE)!=null ? recipeDateSrc.get(BeerXML.ATTR_PRIMARYAGE) : "")+"");
              primaryYeast.mTimeUnit = TimeUnit2.DAY;
              yeasts.add(primaryYeast);
            }
        
            // Secondary Yeast
            temp = NumberUtils.parseDouble(((recipeDateSrc.get(BeerXML.ATTR_SECONDARYTEMP)!=null ? recipeDateSrc.get(BeerXML.ATTR_SECONDARYTEMP) : "")+""));
            if (temp > 0) {
              Yeast secondaryYeast = new Yeast();
              secondaryYeast.mStep = YeastStep.SECONDARY;
              secondaryYeast.mName = secondaryYeast.mStep.toString();
              secondaryYeast.mTemp = temp;
              secondaryYeast.mTime = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_SECONDARYAGE)!=null ? recipeDateSrc.get(BeerXML.ATTR_SECONDARYAGE) : "")+"");
              secondaryYeast.mTimeUnit = TimeUnit2.DAY;
              yeasts.add(secondaryYeast);
            }
        
            // Tertiary Yeast
            temp = NumberUtils.parseDouble(((recipeDateSrc.get(BeerXML.ATTR_TERTIARYTEMP)!=null ? recipeDateSrc.get(BeerXML.ATTR_TERTIARYTEMP) : "")+""));
            if (temp > 0) {
              Yeast tertiaryYeast = new Yeast();
              tertiaryYeast.mStep = YeastStep.TERTIARY;
              tertiaryYeast.mName = tertiaryYeast.mStep.toString();
              tertiaryYeast.mTemp = temp;
              tertiaryYeast.mTime = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_TERTIARYAGE)!=null ? recipeDateSrc.get(BeerXML.ATTR_TERTIARYAGE) : "")+"");
              tertiaryYeast.mTimeUnit = TimeUnit2.DAY;
              yeasts.add(tertiaryYeast);
            }
        
            // Conditioning Yeast
            double ageTime = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_AGE)!=null ? recipeDateSrc.get(BeerXML.ATTR_AGE) : "")+"");
            // Unlike the three stages above, conditioning depends on AGE, not on its temperature.
            // AGE 30 without AGE_TEMP still adds an entry, with its temperature parsed from "".
            if (ageTime > 0) {
              Yeast conditioning = new Yeast();
              conditioning.mStep = YeastStep.CONDITIONING;
              conditioning.mName = conditioning.mStep.toString();
              conditioning.mTemp = NumberUtils.parseDouble((recipeDateSrc.get(BeerXML.ATTR_AGETEMP)!=null ? recipeDateSrc.get(BeerXML.ATTR_AGETEMP) : "")+"");
              conditioning.mTime = ageTime;
              conditioning.mTimeUnit = TimeUnit2.DAY;
              yeasts.add(conditioning);
            }
        
            break;
          case BeerXML.CHILD_MASHSTEPS: // MashSteps, final element
            // String.replace removes every match, but each segment appears once per path, so this
            // removes exactly the one added at start. "_MASH_STEP*" does not match inside
            // "_MASH_STEPS*".
            path = path.replace("_" + BeerXML.CHILD_MASHSTEPS + "*", ""); break;
      
          case BeerXML.ELEMENT_MASHSTEP: // MashStep, final element
            path = path.replace("_"+ BeerXML.CHILD_MASHSTEP +"*", "");
        
            MashStep mashStep = new MashStep();
        
            mashStep.mName = dict.get(BeerXML.ATTR_NAME) != null ? dict.get(BeerXML.ATTR_NAME) +"" : "";
            // The three time and temperature fields are truncated to int, so a STEP_TEMP of 65.5
            // becomes 65. The rest classification below uses that truncated value.
            mashStep.mTemp = (int) NumberUtils.parseDouble((dict.get(BeerXML.ATTR_TEMP)!=null ? dict.get(BeerXML.ATTR_TEMP) : "")+"");
            mashStep.mTime = (int) NumberUtils.parseDouble((dict.get(BeerXML.ATTR_STEPTIME)!=null ? dict.get(BeerXML.ATTR_STEPTIME) : "")+"");
            mashStep.mRampTime = (int) NumberUtils.parseDouble((dict.get(BeerXML.ATTR_RAMPTIME)!=null ? dict.get(BeerXML.ATTR_RAMPTIME) : "")+"");
            mashStep.mAmount = NumberUtils.parseDouble((dict.get(BeerXML.ATTR_INFUSEAMOUNT)!=null ? dict.get(BeerXML.ATTR_INFUSEAMOUNT) : "")+"");
            mashStep.mNote = dict.get(BeerXML.ATTR_NOTES) != null ? dict.get(BeerXML.ATTR_NOTES) +"" : "";
        
            String type = dict.get(BeerXML.ATTR_TYPE) != null ? dict.get(BeerXML.ATTR_TYPE) +"" : "";
            // The value is upper-cased before matching, so "Infusion" maps to INFUSION. Any other
            // TYPE leaves mType as the new MashStep had it.
            type = type.toUpperCase();
            switch (type) {
              case BeerXML.TYPE_TEMP: mashStep.mType = MashStepMethod.HEATING; break;
              case BeerXML.TYPE_DECOCTION: mashStep.mType = MashStepMethod.DECOCTION; break;
              case BeerXML.TYPE_INFUSION: mashStep.mType = MashStepMethod.INFUSION; break;
            }
        
            // Rests are picked by upper bound: 48 or below ACID, 49 to 55 PROTEIN, 56 to 70
            // B_AMILAS, 71 to 74 A_AMILAS, 75 to 78 MASHOUT. For example, 66 gives B_AMILAS. Above
            // 78, mStep is not set.
            if (mashStep.mTemp <= 48) mashStep.mStep = MashRest.ACID;
            else if (mashStep.mTemp <= 55) mashStep.mStep = MashRest.PROTEIN;
            else if (mashStep.mTemp <= 70) mashStep.mStep = MashRest.B_AMILAS;
            else if (mashStep.mTemp <= 74) mashStep.mStep = MashRest.A_AMILAS;
            else if (mashStep.mTemp <= 78) mashStep.mStep = MashRest.MASHOUT;
        
            mashSteps.add(mashStep);
        
            break;
          case BeerXML.CHILD_FERMENTABLES: // Grains, final element
            path = path.replace("_"+ BeerXML.CHILD_FERMENTABLES +"*", ""); break;
      
          case BeerXML.ELEMENT_FERMENTABLE: // Grain, final element
            path = path.replace("_" + BeerXML.CHILD_FERMENTABLE + "*", "");
        
            Malt malt = new Malt();
            malt.mName = dict.get(BeerXML.ATTR_NAME) != null ? dict.get(BeerXML.ATTR_NAME) +"" : "";
            malt.mSupplier = dict.get(BeerXML.ATTR_SUPPLIER) != null ? dict.get(BeerXML.ATTR_SUPPLIER) +"" : "";
            // Unlike hop, misc and yeast amounts, a fermentable AMOUNT is kept as given and is not
            // multiplied by 1000.
            malt.mAmount = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_AMOUNT) != null ? dict.get(BeerXML.ATTR_AMOUNT) + "" : "");
            malt.mExtract = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_YIELD) != null ? dict.get(BeerXML.ATTR_YIELD) + "" : "");
            malt.mMoisture = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_MOISTURE) != null ? dict.get(BeerXML.ATTR_MOISTURE) + "" : "");
            // For grain types, COLOR is taken as Lovibond, and SRM and EBC are derived from it.
            // The EXTRACT case below reinterprets the same field.
            malt.mColorL = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_COLOR)!=null ? dict.get(BeerXML.ATTR_COLOR)+"" : "");
            // SRM = 1.3546 * L - 0.76, e.g. L = 2 gives 1.9492. It is clamped at 0 for L below
            // about 0.561. EBC = SRM * 1.97, e.g. 1.9492 gives 3.84.
            malt.mColorSRM = 1.3546 * malt.mColorL - 0.76; if (malt.mColorSRM < 0) malt.mColorSRM = 0;
            malt.mColorEBC = malt.mColorSRM * 1.97;
            malt.mNote = dict.get(BeerXML.ATTR_NOTES) != null ? dict.get(BeerXML.ATTR_NOTES) +"" : "";
        
            String grainType = dict.get(BeerXML.ATTR_TYPE) != null ? dict.get(BeerXML.ATTR_TYPE) +"" : "";
            // Upper-cased before matching. ADJUNCT maps to UNMALTEDGRAIN and SUGAR to SUGAR. An
            // unknown TYPE leaves mType unset.
            grainType = grainType.toUpperCase();
        
            switch (grainType) {
              case BeerXML.GRAIN_TYPE_GRAIN: malt.mType = GrainType.GRAIN; break;
              case BeerXML.GRAIN_TYPE_ADJUNCT: malt.mType = GrainType.UNMALTEDGRAIN; break;
              case BeerXML.GRAIN_TYPE_ADJUNCT_S: malt.mType = GrainType.SUGAR; break;
              // For EXTRACT, the Lovibond-based values set above are overwritten. SRM comes
              // straight from COLOR, and L is derived back from it.
              case BeerXML.GRAIN_TYPE_EXTRACT: malt.mType = GrainType.LE;
                // extract color is read as SRM
                malt.mColorSRM = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_COLOR) != null ? dict.get(BeerXML.ATTR_COLOR) + "" : "");
                malt.mColorL = Recipe.srmToLovibond(malt.mColorSRM);
                malt.mColorEBC = malt.mColorSRM * 1.97;
                break;
              // DRY EXTRACT keeps the Lovibond-based color computed above.
              case BeerXML.GRAIN_TYPE_EXTRACT_DRY: malt.mType = GrainType.DE; break;
            }
        
            fermentables.add(malt);
            break;
          case BeerXML.CHILD_HOPS: // Hops, final element
            path = path.replace("_"+ BeerXML.CHILD_HOPS +"*", ""); break;
      
          case BeerXML.ELEMENT_HOP: // Hop, final element
            path = path.replace("_"+ BeerXML.CHILD_HOP +"*", "");
        
            Hop hop = new Hop();
            hop.mName = dict.get(BeerXML.ATTR_NAME)!=null ? dict.get(BeerXML.ATTR_NAME)+"" : "";
            // Scaled by 1000, so an AMOUNT of 0.028 becomes 28.
            hop.mAmount = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_AMOUNT)!=null ? dict.get(BeerXML.ATTR_AMOUNT)+"" : "") * 1000;
            hop.mAlfa = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_ALFA)!=null ? dict.get(BeerXML.ATTR_ALFA)+"" : "");
            hop.mNote = dict.get(BeerXML.ATTR_NOTES)!=null ? dict.get(BeerXML.ATTR_NOTES)+"" : "";
        
            String hopUsage = dict.get(BeerXML.ATTR_USE)!=null ? dict.get(BeerXML.ATTR_USE)+"" : "";
            hopUsage = hopUsage.toUpperCase();
            // Only BOIL and "DRY HOP" set usage and time. Any other USE leaves mUsage and mTime as
            // the new Hop had them.
            switch (hopUsage) {
              case BeerXML.HOP_USE_BOIL:
                hop.mUsage = HopUsage.BOIL;
                hop.mTime = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_TIME)!=null ? dict.get(BeerXML.ATTR_TIME)+"" : "");
                break;
              case BeerXML.HOP_USE_DRY:
                hop.mUsage = HopUsage.DRY_HOP;
                // Minutes divided by 1440, the minutes in a day, so a TIME of 4320 becomes 3.
                hop.mTime = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_TIME) != null ? dict.get(BeerXML.ATTR_TIME) + "" : "") / 1440;
                break;
            }
        
            hops.add(hop);
        
            break;
          case BeerXML.ELEMENT_MASH: // Mash, final element
            path = path.replace("_"+ BeerXML.CHILD_MASH +"*", ""); break;
            
          case BeerXML.CHILD_MISCS: // MISCS, final element
            path = path.replace("_"+ BeerXML.CHILD_MISCS +"*", ""); break;
      
          case BeerXML.CHILD_MISC: // MISC, final element
            path = path.replace("_"+ BeerXML.CHILD_MISC +"*", "");
        
            Adjunct misc = new Adjunct();
            misc.mName = dict.get(BeerXML.ATTR_NAME)!=null ? dict.get(BeerXML.ATTR_NAME)+"" : "";
            // Scaled by 1000, so 0.005 becomes 5.
            misc.mAmount = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_AMOUNT)!=null ? dict.get(BeerXML.ATTR_AMOUNT)+"" : "") * 1000;
            misc.mTime = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_TIME)!=null ? dict.get(BeerXML.ATTR_TIME)+"" : "");
            misc.mTimeUnit = TimeUnit2.MIN;
            // Only times strictly above 1440 switch to days, so 2880 becomes 2 DAY while 1440
            // stays 1440 MIN.
            if (misc.mTime > 1440) {misc.mTime /= 1440; misc.mTimeUnit = TimeUnit2.DAY;}
            misc.mNote = dict.get(BeerXML.ATTR_USEFOR)!=null ? dict.get(BeerXML.ATTR_USEFOR)+"" : "";
            // The newline is always added, so the note is never empty even when both USE_FOR and
            // NOTES are missing.
            misc.mNote += "\n" + (dict.get(BeerXML.ATTR_NOTES)!=null ? dict.get(BeerXML.ATTR_NOTES)+"" : "");
        
            // The unit stays ML unless AMOUNT_IS_WEIGHT is exactly "TRUE".
            misc.mUnit = MeasureUnit.ML;
            if ((dict.get(BeerXML.ATTR_AMOUNT_IS_WEIGHT)!=null ? dict.get(BeerXML.ATTR_AMOUNT_IS_WEIGHT)+"" : "").equals("TRUE"))
              misc.mUnit = MeasureUnit.G;
        
            String miscType = dict.get(BeerXML.ATTR_TYPE)!=null ? dict.get(BeerXML.ATTR_TYPE)+"" : "";
            miscType = miscType.toUpperCase();
            // An unmatched TYPE or USE leaves mType or mUsage as the new Adjunct had them.
            switch (miscType) {
              case BeerXML.MISC_SPICE: misc.mType = AdjunctType.SPICE; break;
              case BeerXML.MISC_FINING: misc.mType = AdjunctType.FINING; break;
              case BeerXML.MISC_WATER: misc.mType = AdjunctType.WAGENT; break;
              case BeerXML.MISC_HERB: misc.mType = AdjunctType.HERB; break;
              case BeerXML.MISC_FLAVOR: misc.mType = AdjunctType.FLAVOR; break;
              case BeerXML.MISC_OTHER: misc.mType = AdjunctType.OTHER; break;
            }
        
            String miscUse = dict.get(BeerXML.ATTR_USE)!=null ? dict.get(BeerXML.ATTR_USE)+"" : "";
            miscUse = miscUse.toUpperCase();
            switch (miscUse) {
              case BeerXML.MISC_USE_MASH: misc.mUsage = AdjunctUsage.MASH; break;
              case BeerXML.MISC_USE_BOIL: misc.mUsage = AdjunctUsage.BOIL; break;
              case BeerXML.MISC_USE_PRIMARY: misc.mUsage = AdjunctUsage.PRIMARY; break;
              case BeerXML.MISC_USE_SECONDARY: misc.mUsage = AdjunctUsage.SECONDARY; break;
              case BeerXML.MISC_USE_BOTTLING: misc.mUsage = AdjunctUsage.BOTTLING; break;
            }
        
            miscs.add(misc);
            break;
          case BeerXML.CHILD_YEASTS: // YEASTS, final element
            path = path.replace("_"+ BeerXML.CHILD_YEASTS +"*", ""); break;
      
          case BeerXML.ELEMENT_YEAST: // Yeast, final element
            path = path.replace("_"+ BeerXML.CHILD_YEAST +"*", "");
        
            Yeast yeast = new Yeast();
            yeast.mName = dict.get(BeerXML.ATTR_NAME)!=null ? dict.get(BeerXML.ATTR_NAME)+"" : "";
            yeast.mLab = dict.get(BeerXML.ATTR_LAB)!=null ? dict.get(BeerXML.ATTR_LAB)+"" : "";
            yeast.mStrain = dict.get(BeerXML.ATTR_PRODUCTID)!=null ? dict.get(BeerXML.ATTR_PRODUCTID)+"" : "";
            yeast.mNote = dict.get(BeerXML.ATTR_NOTES)!=null ? dict.get(BeerXML.ATTR_NOTES)+"" : "";
            // Every YEAST element becomes a PITCH entry. The fermentation stage entries are added
            // separately when RECIPE closes.
            yeast.mStep = YeastStep.PITCH;
            yeast.mAttenu = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_ATTENUATION)!=null ? dict.get(BeerXML.ATTR_ATTENUATION)+"" : "");
            // Scaled by 1000, with ML or G chosen below by the same exact "TRUE" test used for
            // miscs.
            yeast.mAmount = NumberUtils.parseDouble(dict.get(BeerXML.ATTR_AMOUNT)!=null ? dict.get(BeerXML.ATTR_AMOUNT)+"" : "") * 1000;
        
            yeast.mUnit = MeasureUnit.ML;
            if ((dict.get(BeerXML.ATTR_AMOUNT_IS_WEIGHT)!=null ? dict.get(BeerXML.ATTR_AMOUNT_IS_WEIGHT)+"" : "").equals("TRUE"))
              yeast.mUnit = MeasureUnit.G;
        
            String yeastForm = dict.get(BeerXML.ATTR_FORM)!=null ? dict.get(BeerXML.ATTR_FORM)+"" : "";
            yeastForm = yeastForm.toUpperCase();
            // SLURRY is the fallback, so any FORM other than DRY or LIQUID, including a missing
            // one, ends as SLURRY.
            yeast.mForm = YeastForm.SLURRY;
            switch (yeastForm) {
              case BeerXML.YEAST_FORM_DRY: yeast.mForm = YeastForm.DRY; break;
              case BeerXML.YEAST_FORM_LIQ: yeast.mForm = YeastForm.LIQUID; break;
            }
        
            String yeastType = dict.get(BeerXML.ATTR_TYPE)!=null ? dict.get(BeerXML.ATTR_TYPE)+"" : "";
            yeastType = yeastType.toUpperCase();
            // Other yeast TYPE values leave mType unset.
            switch (yeastType) {
              case BeerXML.YEAST_TYPE_ALE: yeast.mType = YeastType.ALE; break;
              case BeerXML.YEAST_TYPE_LAGER: yeast.mType = YeastType.LAGER; break;
              case BeerXML.YEAST_TYPE_WHEAT: yeast.mType = YeastType.WHEAT; break;
              case BeerXML.YEAST_TYPE_WINE: yeast.mType = YeastType.WINE; break;
            }
        
            yeasts.add(yeast);
            break;
          case BeerXML.CHILD_WATERS: // WATERS, final element
            path = path.replace("_"+ BeerXML.CHILD_WATERS +"*", ""); break;
      
          case BeerXML.ELEMENT_STYLE: // Style, final element
            // An alias of brewData.data, so the style lookup below writes straight into the
            // recipe.
            Recipe.BrewData stylePatch = brewData.data;
          
            // Reset first, so a name with no matching row leaves styleID at 0.
            stylePatch.styleID = 0;
            StyleDbHelper db = MyApp.styleDatabase;
            String styleName = dict.get(BeerXML.ATTR_NAME) != null ? dict.get(BeerXML.ATTR_NAME) + "" : "";
            // Looks up the style table by exact STYLE_NAME, binding the name as a query argument.
            // It relies on dict still holding the NAME read inside this STYLE.
            Cursor cursor = db.db.query("style", new String[]{"_id"}, "STYLE_NAME=?", new String[]{styleName}, null, null, null, null);
            try {
              // If several rows share the name, the last one read wins.
              for (;cursor.moveToNext();) {
                stylePatch.styleID = cursor.getInt(cursor.getColumnIndex("_id"));
              }
            } catch (Exception e) {
              e.printStackTrace();
            } finally {
              cursor.close();
            }
            // Called even when styleID is 0, with stylePatch as the target to fill.
            db.loadStyle(stylePatch.styleID, stylePatch);
        
            path = path.replace("_"+ BeerXML.CHILD_STYLE +"*", ""); break;
      
          case BeerXML.ELEMENT_EQUIP: // Equipment, final element
            path = path.replace("_"+ BeerXML.ELEMENT_EQUIP +"*", ""); break;
        }
      }
    };
    
    // Parsing runs synchronously and drives every callback above. All lists and brewData are
    // complete when it returns.
    saxParser.parse(inputStream, handler);
  
    // When the Plato gravity is zero, for example because OG was missing, pre-boil volume and
    // gravity are computed from the fermentables first, so the scaling below has a gravity to aim
    // for.
    if (brewData.data.OG == 0) {
      brewData.calcPreBoilVol(); brewData.calcGravity(fermentables); }
  
    // Rescales the fermentables to keep the recipe's OG under the app's default efficiency.
    brewData.scaleToGravity(brewData.data.OG, MyApp.customDefaultEfficiency, fermentables);
    
    // A value of 0 skips batch scaling. For USA units, the value is passed through convertVolume,
    // with the METRIC unit captured earlier, before scaling.
    double newBatchVolume = MyApp.borrowedEfficiency;
    if (newBatchVolume != 0)
      brewData.scaleBatch(MyApp.unitSystem == UnitSystem.USA ? UnitSystem.convertVolume(newBatchVolume, recipeUnit) : newBatchVolume,
              fermentables, hops, miscs, yeasts);
  
    // Conversion runs after scaling, so the scaling works on the values as parsed.
    if (MyApp.unitSystem == UnitSystem.USA)
      brewData.convertUnits(UnitSystem.USA, fermentables, mashSteps, hops, miscs, yeasts);
  
    // These three run last, so they see the lists after any scaling and unit conversion.
    brewData.calcGrainTotals(fermentables);
    brewData.calcMashWater(fermentables, true);
    
    brewData.recalculate(fermentables, mashSteps, hops, yeasts);
  
  }
  
  /**
   * Parses the document behind uri into a new recipe and saves it with all six lists. Parse
   * exceptions propagate, and nothing is saved.
   */
  public void importFromUri(Uri uri) throws IOException, ParserConfigurationException, SAXException {
  
    InputStream in = MyApp.appContext.getContentResolver().openInputStream(uri);
  
    // A new Recipe built with this importer's context and 0.
    Recipe recipe = new Recipe(context, 0);
  
    recipe.data.unit = UnitSystem.METRIC;
  
    // The finally block closes the stream whether or not parsing throws.
    try {
      parseRecipe(recipe, in);
    } finally {
      in.close();
    }
  
    // Saves the lists just filled by parseRecipe, including miscs and logs, which loadInto does
    // not hand over.
    MyApp.purchaseHelper.saveRecipe(recipe, fermentables, hops, mashSteps, miscs, yeasts, logs);
  }
  
  
  // --- constructor
  public BeerXmlImporter (Context context) {
    // Stored for later use; loadInto requires it to be a RecipeActivity.
    this.context = context;
  }
  
  /**
   * BeerXML element and field names
   */
  static class BeerXML {
    
    /**
     * Leaf element names used as keys into dict and recipeData. They must match the tags exactly,
     * because stored text is keyed by the raw tag name.
     */
    public final static String ATTR_TYPE = "TYPE",
            ATTR_USE = "USE",
            ATTR_NAME = "NAME",
            ATTR_BREWER = "BREWER",
            ATTR_AMOUNT = "AMOUNT",
            ATTR_AMOUNT_IS_WEIGHT = "AMOUNT_IS_WEIGHT",
            ATTR_USEFOR = "USE_FOR",
            ATTR_TIME = "TIME",
            ATTR_NOTES = "NOTES",
            ATTR_PRODUCTID = "PRODUCT_ID",
            ATTR_FORM = "FORM",
            ATTR_ALFA = "ALPHA",
            ATTR_TEMP = "STEP_TEMP",
            ATTR_STEPTIME = "STEP_TIME",
            ATTR_PRIMARYAGE = "PRIMARY_AGE",
            ATTR_PRIMARYTEMP = "PRIMARY_TEMP",
            ATTR_SECONDARYAGE = "SECONDARY_AGE",
            ATTR_SECONDARYTEMP = "SECONDARY_TEMP",
            ATTR_TERTIARYAGE = "TERTIARY_AGE",
            ATTR_TERTIARYTEMP = "TERTIARY_TEMP",
            ATTR_AGE = "AGE",
            ATTR_AGETEMP = "AGE_TEMP",
            ATTR_BATCHSIZE = "BATCH_SIZE",
            ATTR_PREBOILSIZE = "BOIL_SIZE",
            ATTR_BOILTIME = "BOIL_TIME",
            ATTR_EFFICIENCY = "EFFICIENCY",
            ATTR_OG = "OG",
            ATTR_CARBONIZATION = "CARBONATION",
            ATTR_CARBONIZATIONTEMP = "CARBONATION_TEMP",
            ATTR_PRIMINGSUGAR = "PRIMING_SUGAR_NAME",
            ATTR_FORCEDCARBONIZATION = "FORCED_CARBONATION",
            ATTR_ATTENUATION = "ATTENUATION",
            ATTR_TASTERATING = "TASTE_RATING",
            ATTR_TASTENOTES = "TASTE_NOTES",
            ATTR_LAB = "LABORATORY",
            ATTR_INFUSEAMOUNT = "INFUSE_AMOUNT",
            ATTR_MOISTURE = "MOISTURE",
            ATTR_YIELD = "YIELD",
            ATTR_COLOR = "COLOR",
            ATTR_SUPPLIER = "SUPPLIER",
            ATTR_RAMPTIME = "RAMP_TIME";
    
    /**
     * Mash step TYPE values, compared after upper-casing.
     */
    public final static String TYPE_TEMP = "TEMPERATURE",
            TYPE_INFUSION = "INFUSION",
            TYPE_DECOCTION = "DECOCTION";
    
    /**
     * Container names are formed by appending "S" to the item name, for example HOP and HOPS.
     * Several constants are aliases of one string, so either name works in startElement and
     * endElement.
     */
    public final static String CHILD_MASH = "MASH",
            ELEMENT_MASH = CHILD_MASH,
            ELEMENT_MASHSTEP = "MASH_STEP",
            CHILD_MASHSTEP = ELEMENT_MASHSTEP,
            CHILD_MASHSTEPS = ELEMENT_MASHSTEP + "S",
            ELEMENT_FERMENTABLE = "FERMENTABLE",
            CHILD_FERMENTABLE = ELEMENT_FERMENTABLE,
            CHILD_FERMENTABLES = ELEMENT_FERMENTABLE + "S",
            ELEMENT_EQUIP = "EQUIPMENT",
            CHILD_STYLE = "STYLE",
            ELEMENT_STYLE = CHILD_STYLE,
            CHILD_WATERS = "WATERS",
            CHILD_YEAST = "YEAST",
            CHILD_YEASTS = CHILD_YEAST + "S",
            ELEMENT_YEAST = CHILD_YEAST,
            CHILD_HOP = "HOP",
            CHILD_HOPS = CHILD_HOP + "S",
            ELEMENT_HOP = CHILD_HOP,
            CHILD_MISC = "MISC",
            CHILD_MISCS = CHILD_MISC + "S";
    
    /**
     * The root element. Starting it resets the path to this name plus "*".
     */
    public final static String ROOT = "RECIPE";
  
  
    /**
     * Only these two USE values are mapped for hops. "DRY HOP" contains a space.
     */
    public final static String HOP_USE_BOIL = "BOIL", HOP_USE_DRY = "DRY HOP";
  
    /**
     * Compared after upper-casing. "WATER AGENT" maps to WAGENT.
     */
    public final static String MISC_SPICE = "SPICE", MISC_FINING = "FINING", MISC_WATER= "WATER AGENT", MISC_HERB = "HERB", MISC_FLAVOR = "FLAVOR", MISC_OTHER = "OTHER";
    public final static String MISC_USE_MASH = "MASH", MISC_USE_BOIL = "BOIL", MISC_USE_PRIMARY = "PRIMARY", MISC_USE_SECONDARY = "SECONDARY", MISC_USE_BOTTLING = "BOTTLING";
  
    /**
     * Any other FORM falls back to SLURRY in the handler.
     */
    public final static String YEAST_FORM_DRY = "DRY", YEAST_FORM_LIQ = "LIQUID";
    public final static String YEAST_TYPE_ALE = "ALE", YEAST_TYPE_WINE = "WINE", YEAST_TYPE_WHEAT = "WHEAT";
    public final static String YEAST_TYPE_LAGER = "LAGER";
  
    /**
     * Fermentable TYPE values, compared after upper-casing. ADJUNCT maps to UNMALTEDGRAIN, and
     * only EXTRACT reads COLOR as SRM.
     */
    public final static String GRAIN_TYPE_GRAIN = "GRAIN";
    public final static String GRAIN_TYPE_ADJUNCT = "ADJUNCT";
    public final static String GRAIN_TYPE_ADJUNCT_S = "SUGAR";
    public final static String GRAIN_TYPE_EXTRACT = "EXTRACT";
    public final static String GRAIN_TYPE_EXTRACT_DRY = "DRY EXTRACT";
    
    
  }
  
}
