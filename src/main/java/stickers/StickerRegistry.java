/*
 * Builds, on first use, a fixed table from sticker names to integer drawable resource ids and
 * answers two queries over it: the full list of names and the id for one name. Both public methods
 * check whether the map field is still null and, if so, create an empty HashMap and run populate,
 * which calls register once per entry. Register appends the name to a list and puts the name-to-id
 * pair into the map, so the list keeps registration order while the map gives lookup by name. The
 * map must exist before populate runs, because register writes into it.
 */
package stickers;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * Static-only holder: all state lives in two static fields that register fills together, so the
 * name list and the map describe the same entries.
 */
public class StickerRegistry
{

    // Sticker names mapped to their drawable resource ids
    private static void populate()
    {
        // Each call appends to the name list, so the order of these calls is the order in which
        // getNames returns the names, and reordering lines here reorders that collection. For
        // example, this first call makes "angry" the first name and maps it to 2131231543.
        register("angry",				2131231543);
        register("awesome",             2131231544);
        register("ns24",               2131231536);
        register("sm_sur",             2131231542);
        register("crazy",               2131231545);
        register("sm_mad",             2131231539);
        register("cry",                 2131231546);
        register("glory",               2131231547);
        register("happy",				2131231548);
        register("happycry",            2131231549);
        register("sm46",               2131231510);
        register("hmhm",                2131231550);
        register("huh",                 2131231551);
        register("ii",					2131231552);
        register("kawai",               2131231538);
        register("sm45",               2131231509);
        register("manul",              2131231555);
        register("mee",                 2131231556);
        register("mhu",                 2131231557);
        register("nocomments",          2131231558);
        register("omg",                 2131231559);
        register("sad",             	2131231561);
        register("sm_str",             2131231541);
        register("sm_pac",             2131231540);
        register("sm_hyt",             2131231537);
        register("sm96",               2131231508);
        register("sm25",              2131231493);
        register("sm26",              2131231494);
        register("sm30",              2131231496);
        register("sm34",              2131231500);
        register("sm35",              2131231501);
        register("sm36",              2131231502);
        register("sm37",              2131231503);
        register("sm38",              2131231504);
        register("sm27",              2131231495);
        register("sm39",              2131231505);
        register("sm31",              2131231497);
        register("sm32",              2131231498);
        register("sm41",              2131231506);
        register("sm42",              2131231507);
        register("9b",                 2131231530);
        register("9d",                 2131231532);
        register("9e",                 2131231533);
        register("9a",                 2131231529);
        register("9c",                 2131231531);
        register("9g",                 2131231535);
        register("fb1",                 2131231217);
        register("fb2",                 2131231218);
        register("fb3",                 2131231219);
        register("fb4",                 2131231220);
        register("fb5",                 2131231221);
        register("fb6",                 2131231222);
        register("fb7",                 2131231223);
        register("fb8",                 2131231224);
        register("fb9",                 2131231225);
        register("sm98",               2131231527);
        register("sm29",				2131231742);
        register("sm40",				2131231743);
        register("ns64",				2131231429);
        register("tort",				2131231318);
        register("sm611",				2131231525);
        register("aa6",					2131230743);
        register("sm63",				2131231524);
        register("ns17",				2131231378);
        register("ns18",				2131231379);
        register("ns16",				2131231377);
        register("ns19",				2131231380);
        register("ns20",				2131231382);
        register("sm58",				2131231737);
        register("hi_rose",				2131231276);
        register("sm52",				2131231514);
        register("mm36",				2131231348);
        register("9f",					2131231534);
        register("f_td",				2131231574);
        register("f_cz",				2131231136);
        register("f_sk",				2131231483);
        register("f_ru",				2131231465);
        register("f_ua",				2131231738);
        register("ns59",				2131231423);
        register("ns60",				2131231425);
        register("ns61",				2131231426);
        register("kaz",					2131231283);
        register("dag",					2131231137);
        register("dag2",				2131231138);
        register("ns33",				2131231396);
        register("azer",				2131231076);
        register("arm",					2131231073);
        register("kyr",					2131231284);
        register("egy",					2131231207);
        register("ns34",				2131231397);
        register("ns32",				2131231395);
        register("belarus_new",			2131231083);
        register("belarus_old",			2131231084);
        register("ns21",				2131231383);
        register("ns22",				2131231384);
        register("ns63",				2131231428);
        register("ns1",					2131231370);
        register("ns62",				2131231427);
        register("ap3",					2131231030);
        register("sp0",					2131231563);
        register("facepalm",			2131231307);
        register("dzg",					2131231204);
        register("ap5",					2131231032);
        register("ap4",					2131231031);
        register("ns11",				2131231372);
        register("ns12",				2131231373);
        register("ap6",					2131231033);
        register("sheriff",				2131231482);

        // Registration simply continues after the blank line; the gap creates no separate group in
        // the data, and these names follow the earlier ones in the same list.
        register("alone",				2131231303);
        register("daladno",				2131231305);
        register("ewbte",				2131231306);
        register("fuuuu",				2131231308);
        register("fyeah",				2131231309);
        register("lol",					2131231311);
        register("loool",				2131231312);
        register("megusta",				2131231313);
        register("notbad",				2131231314);
        register("okay",				2131231315);
        register("trollface",			2131231319);
        register("why",					2131231320);
        register("wtf",					2131231321);
        register("yao",					2131231322);
        register("mm20",				2131231332);
        register("mm21",				2131231333);
        register("mm22",				2131231334);
        register("mm23",				2131231335);
        register("mm25",				2131231337);
        register("mm26",				2131231338);
        register("mm29",				2131231341);
        register("mm31",				2131231343);
        register("aa10",				2131230737);
        register("mm32",				2131231344);
        register("mm33",				2131231345);
        register("ap7",					2131231034);
        register("ap8",					2131231035);
        register("slowpoke",			2131231317);
        register("fox_smile",			2131231257);
        register("fox",					2131231256);
        register("sm57",				2131231484);
        register("sm33",				2131231499);
        register("sm43",				2131231591);
        register("sm97",				2131231526);
        register("sm51",				2131231513);
        register("sm54",				2131231516);
        register("sm55",				2131231517);
        register("sm56",				2131231518);
        register("sm59",				2131231519);
        register("sm591",				2131231520);
        register("ns57",				2131231421);
        register("ns5",					2131231414);
        register("ns3",					2131231392);
        register("sp2",					2131231566);
        register("sp10",				2131231565);
        register("aff",					2131231023);
        register("aea",					2131231022);
        register("ns2",					2131231381);
        register("sp6",					2131231570);
        register("sp7",					2131231571);
        register("ns65",				2131231430);
        register("aa7",					2131230744);
        register("aa8",					2131230745);
        register("ns8",					2131231436);
        register("ns25",				2131231387);
        register("ns50",				2131231415);
        register("ns36",				2131231399);
        register("hi1",					2131231273);
        register("hi2",					2131231274);
        register("hi3",					2131231275);
        register("ns10",				2131231371);
        register("ns54",				2131231419);
        register("ns55",				2131231420);
        register("sm53",				2131231515);
        register("ns15",				2131231376);
        register("ns14",				2131231375);
        register("sp9",					2131231573);
        register("ns46",				2131231410);
        register("aa2",					2131230739);
        register("aa1",					2131230736);
        register("sm60",				2131231521);
        register("sm99",				2131231528);
        register("sm61",				2131231522);
        register("sm62",				2131231523);
        register("tik",					2131231576);
        register("ns7",					2131231435);
        register("ns9",					2131231437);
        register("ns38",				2131231401);
        register("ns39",				2131231402);
        register("ns40",				2131231404);
        register("ns41",				2131231405);
        register("ns42",				2131231406);
        register("sm48",				2131231512);
        register("ns4",					2131231403);
        register("ns6",					2131231424);
        register("ns23",				2131231385);
        register("ns37",				2131231400);
        register("ns28",				2131231390);
        register("ns26",				2131231388);
        register("ns35",				2131231398);
        register("ns51",				2131231416);
        register("ns58",				2131231422);
        register("ns27",				2131231389);
        register("ns29",				2131231391);
        register("ns30",				2131231393);
        register("ns31",				2131231394);
        register("ns43",				2131231407);
        register("ns44",				2131231408);
        register("ns45",				2131231409);
        register("ns47",				2131231411);
        register("ns48",				2131231412);
        register("ns49",				2131231413);
        register("ns53",				2131231418);
        register("ns52",				2131231417);
        register("sp1",					2131231564);
        register("sp3",					2131231567);
        register("sp4",					2131231568);
        register("sp5",					2131231569);
        register("sp8",					2131231572);
        register("cap",					2131231304);
        register("heart",				2131231310);
        register("mm35",				2131231347);
        register("ns66",				2131231431);
        register("ns67",				2131231432);
        register("ns68",				2131231433);
        register("ns69",				2131231434);
        register("mad",					2131231554);
        register("sm47",				2131231511);
        register("aa3",					2131230740);
        register("aa4",					2131230741);
        register("aa5",					2131230742);
        register("aa9",					2131230746);
        register("aa11",				2131230738);
        register("ruz1",				2131231466);
        register("ruz2",				2131231467);
        register("ruz3",				2131231468);
        register("ruz4",				2131231469);
        register("ruz5",				2131231470);
        register("ruz6",				2131231471);
        register("ruz7",				2131231472);
        register("ruz8",				2131231473);
        register("ruz9",				2131231474);
        // As the last call, this entry ends up last in the name list; the lazily created map is
        // complete once populate returns after it.
        register("romashka",			2131231461);
    }

    /**
     * Precondition: the map field must already point to a map, or the put below throws a
     * NullPointerException; both public methods assign it right before calling populate.
     */
    private static void register(String name, int resourceId)
    {
        // The list does not check for repeats, so registering a name twice would make it appear
        // twice in getNames.
        names.add(name);
        // Map put overwrites, so for a repeated name the later id wins in getResourceId while the
        // list still holds both copies.
        resourceIds.put(name, resourceId);
    }

    /**
     * Unlike the map, this list is created when the class loads, so it exists before populate
     * runs; final fixes only the reference, and register grows its contents.
     */
    private static final ArrayList<String> names = new ArrayList<>();
    /**
     * Null means populate has not run yet; the public methods use this field's null check as their
     * "already loaded" flag.
     */
    private static Map<String, Integer> resourceIds;

    //Return a collection of names of all the known stickers.
    public static Collection<String> getNames()
    {
        // Lazy load: the table is built only on the first call to either public method, and later
        // calls go straight to the return.
        if(resourceIds == null)
        {
            // Assigned before populate because register writes into this map; swapping these two
            // lines would fail on the first register call.
            resourceIds = new HashMap<>();
            populate();
        }
        // Returns the list object itself rather than a copy, so callers see registration order and
        // share the same list this class holds.
        return names;
    }

    /**
     * Return the corresponding resource id.
     * @param name sticker name
     * @return the drawable resource id, or 0 if the name is unknown
     */
    public static int getResourceId(String name)
    {
        // Same lazy load as in getNames; whichever public method runs first builds the table, and
        // the other then finds the map already set.
        if(resourceIds == null)
        {
            resourceIds = new HashMap<>();
            populate();
        }
        // containsKey guards the unboxing of get: an unknown name yields 0 instead of a null
        // Integer that would throw when converted to int. Example: "angry" returns 2131231543,
        // while an unregistered name such as "nothing" returns 0. A null name also reaches the 0
        // branch, since HashMap allows a null key and every registered name here is a literal.
        return resourceIds.containsKey(name) ? resourceIds.get(name) : 0;
    }
}
