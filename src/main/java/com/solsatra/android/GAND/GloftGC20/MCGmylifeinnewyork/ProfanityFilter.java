/*
 * Decides whether one word or short phrase is on a fixed blocklist. It lowercases the input and
 * compares it for exact equality against the entries of twenty-six static string arrays, grouped
 * by the initial letter of their entries. The single public method, isBanned, is the only reader
 * of those arrays: it scans them one after another and returns true at the first equal entry, or
 * false once all have been scanned. Nothing is written between calls, so calls need no order or
 * setup. Matching is whole-string, with no trimming, punctuation stripping or substring search, so
 * every spelling a caller wants caught must appear as its own entry.
 */
package com.solsatra.android.GAND.GloftGC20.MCGmylifeinnewyork;

import java.util.Locale;

/**
 * Final class whose behaviour lives entirely in the static isBanned method. It declares no
 * constructor, so Java supplies a default one, but an instance would carry nothing of its own:
 * every field is static and shared by all callers, and isBanned only reads those fields.
 */
public final class ProfanityFilter
{

  /**
   * Array of the dirty words we will be filtering.
   */
  private static String[] bannedWordList1
	= new String[] {"alabama black snake", "alabamablacksnake", "al qaeda", "angeldust", "angel dust",
			"arse", "arsehole", "arse hole", "asshole", "ass hole", "asspirate", "assspelunker", "auntjemima",
			"aunt jemima", "antiarabe", "antiarabes", "antijuif", "antijuifs", "antijuive", "antijuives", "anulingus",
			"apoil", "aryen", "avaleur", "avaleuse", "aa gesicht", "aalauge", "abfall", "abort", "abschaum", "abseiler",
			"absturztorte", "abwasserspucker", "abzocker", "achselbaron", "achselgrind", "achselhaarratte",
			"achsellaus", "ackerpilot", "adolf", "affe", "after", "alki", "alkohol", "anabolikafratze", "anarchist",
			"anarchopsychopath", "anbaggerer", "angelrutenknutscher", "angsthase", "anmacher", "anonymspender",
			"antimensch", "antiperson", "arbeitsscheuer", "arier", "arsch", "asozialer", "assi", "assozialer",
			"aufschneider", "ausgeburt", "auslaufmodel", "ausriecher", "allup", "allupare", "allupato",
			"amministratore", "amministrazione", "anale", "arrap", "arrapare", "arrapato", "arrazzato", "acojona",
			"acojonaba", "acojonabais", "acojonaban", "acojonabas", "acojonada", "acojonadas", "acojonado",
			"acojonados", "acojonamos", "acojonan", "acojonar", "acojonara", "acojonarais", "acojonaran", "acojonare",
			"acojonareis", "acojonaremos", "acojonaren", "acojonares", "acojonaron", "acojonas", "acojonase",
			"acojonaseis", "acojonasen", "acojonases", "acojonaste", "acojonasteis", "acojone", "acojonemos",
			"acojonen", "acojones", "acojono", "amaricona", "amariconaba", "amariconabais", "amariconaban",
			"amariconabas", "amariconamos", "amariconan", "amariconara", "amariconarais", "amariconaran",
			"amariconaras", "amariconare", "amariconareis", "amariconaremos", "amariconaren", "amariconares",
			"amariconaron", "amariconas", "amariconase", "amariconaseis", "amariconasen", "amariconases",
			"amariconaste", "amariconasteis", "amaricone", "amariconemos", "amariconen", "amaricones", "amaricono",
			"anfetamina", "ano", "atorranta", "atorrantas", "atorrante", "atorrantes", "awebao", "aho", "akimekula",
			"akimekura", "alucaida", "alukaida", "arucaida", "arukaida", "abicha", "abichada", "abichadas", "abichado",
			"abichador", "abichados", "abichai", "abichais", "abichalha", "abichalhe", "abichalho", "abicham",
			"abichamo", "abichamos", "abichando", "abichante", "abichar", "abichara", "abicharai", "abicharam",
			"abicharar", "abicharas", "abichare", "abicharei", "abicharem", "abichares", "abicharia", "abicharmo",
			"abicharo", "abicharou", "abichas", "abichasse", "abichaste", "abichava", "abichavam", "abichavas",
			"aboceta", "abocetada", "abocetado", "abocetai", "abocetais", "abocetam", "abocetamo", "abocetar",
			"abocetara", "abocetas", "abocetava", "acagace", "acagacei", "acagaceis", "acagacem", "acagacemo",
			"acagaces", "antegoza", "antegozada", "antegozadamente", "antegozadas", "antegozadinha", "antegozadinhas",
			"antegozadinho", "antegozadinhos", "antegozado", "antegozadona", "antegozadonas", "antegozador",
			"antegozadora", "antegozadoramente", "antegozadoras", "antegozadorazinha", "antegozadorazinhas",
			"antegozadores", "antegozadorezinhos", "antegozadorona", "antegozadoronas", "antegozadorzinho",
			"antegozados", "antegozai", "antegozais", "antegozam", "antegozamo", "antegozamos", "antegozando",
			"antegozante", "antegozantes", "antegozara", "antegozaram", "antegozaras", "antegozardes", "antegozarei",
			"antegozareis", "antegozarem", "antegozaremo", "antegozaremos", "antegozares", "antegozaria",
			"antegozariam", "antegozarias", "antegozarmo", "antegozarmos", "antegozas", "antegozasse", "antegozassem",
			"antegozasses", "antegozaste", "antegozastes", "antegozava", "antegozavam", "antegozavas", "antegoze",
			"antegozei", "antegozeis", "antegozem", "antegozemo", "antegozemos", "antegozes", "antegozo", "antegozos",
			"antegozou", "atrepa", "atrepada", "atrepadamente", "atrepadas", "atrepadinha", "atrepadinhas",
			"atrepadinho", "atrepadinhos", "atrepado", "atrepadona", "atrepadonas", "atrepador", "atrepadora",
			"atrepadoramente", "atrepadoras", "atrepadorazinha", "atrepadorazinhas", "atrepadores", "atrepadorezinhos",
			"atrepadorona", "atrepadoronas", "atrepadorzinho", "atrepados", "atrepai", "atrepais", "atrepam",
			"atrepamento", "atrepamentos", "atrepamo", "atrepamos", "atrepando", "atrepar", "atrepara", "atreparam",
			"atreparas", "atrepardes", "atreparei", "atrepareis", "atreparem", "atreparemo", "atreparemos", "atrepares",
			"atreparia", "atrepariam", "atreparias", "atreparmo", "atreparmos", "atrepas", "atrepasse", "atrepassem",
			"atrepasses", "atrepaste", "atrepastes", "atrepava", "atrepavam", "atrepavas", "atrepe", "atrepei",
			"atrepeis", "atrepem", "atrepemo", "atrepemos", "atrepes", "atrepo", "atrepou", "abaza", "abazan",
			"alqaeda", "al qaida", "am", "ami", "amcik", "amina", "anana", "anani", "astik", "a.p", "a.p.", "a.q",
			"a.q.", "atesli", "atmigi", "atmik", "atmiklar", "attir", "avrad", "avrat", "avrada", "avradi", "azdirici",
			"azgin", "azmis", "alay", "anjing", "arab", "asu", "autis", "ayam kampus", "anal", "anus", "ass",
			"auntfucker"};

  /**
   * Entries starting with 'b', scanned second by isBanned. Spaced and joined spellings sit side by
   * side, as in "blow job" and "blowjob", because the lookup compares whole strings. Input "Blow
   * Job" lowers to "blow job" and equals the first; "BLOWJOB" lowers to "blowjob" and equals the
   * second. Neither form would ever match the other's entry, and a hyphenated "blow-job" matches
   * neither.
   */
  private static String[] bannedWordList2
	= new String[] {"baby baster", "bakra", "balki", "beatoff", "beat off", "bellend", "bell end", "bint",
			"bintladen", "bj", "blackface", "black face", "blaxican", "blow job", "boink", "boinked", "boinking",
			"boner", "boned", "boning", "breast", "brownie", "bullshit", "bull shit", "bunghole", "burkha", "butt",
			"buttock", "buttocks", "baise", "baiseur", "baiseurs", "baiseuse", "baiseuses", "baisodrome", "baltringue",
			"bamboula", "bander", "batard", "ben laden", "benladen", "biroute", "biroutes", "bite", "bites", "blackos",
			"bonnasse", "bordel", "bougnoul", "branle", "branlette", "branlettes", "branleur", "branleurs", "branleuse",
			"branleuses", "braquemard", "bride", "burne", "burnes", "bambusratte", "bananenbieger", "bankert", "batzen",
			"batzfinger", "bauernkind", "bauernschranze", "bauerntrampel", "bazi", "bazille", "befried", "befrucht",
			"begatt", "beidlmassur", "beinebreit", "beischlaf", "beknackt", "belegesammler", "besam", "besoffener",
			"bettpfanne", "beutelschneider", "biatch", "biesamratte", "biest", "bimpel", "blas", "blechgesicht",
			"blechreder", "blemm", "blender", "blindflansch", "blondchen", "blootz", "blubberbacke", "blut", "bobbel",
			"bobbelkopf", "bobycarpilot", "bock", "bodenturner", "bohnenhirte", "bohr", "bommelgesicht",
			"bongwassertrinker", "bonse", "bonzo", "bordsteinschwalbe", "bottich", "boytoybenutzer",
			"brackwasserschnorchler", "braddler", "bradl", "brattucke", "bratzbacke", "bratzbirne", "bratze",
			"brauereipferd", "brechen", "bregenschmalz", "brettfrisur", "brezensalzer", "bridschn", "brillenputzer",
			"brillenschlange", "britschen", "britschn", "brotfahrer", "bruchpilot", "brunskopf", "brunsnuckel", "brunz",
			"brusthaarrasierer", "brustnippler", "brustnuckler", "brustschwimmer", "bsekuh", "bubi", "buchleser",
			"buchtel", "buckelfips", "buhlteufel", "buhmann", "bukelwaal", "bulim", "bumerl", "bumms", "bums", "bunke",
			"buschkuckuk", "buse", "buswinker", "butterberg", "butterbirne", "bagasce", "bagascia", "baldracca",
			"baldracche", "bastardo", "batter", "battere", "battona", "battone", "beci", "beciare", "bocchin",
			"bocchinara", "bocchinare", "bocchini", "bocchino", "bondage", "bordelli", "bordello", "bucaioli",
			"bucaiolo", "bucodelculo", "busone", "busoni", "bareta", "bareto", "batazo", "batro", "bazuco", "bollera",
			"boluda", "boludo", "boyera", "braguetazo", "bujarra", "bujarrona", "buscona", "bagina", "baishun", "baita",
			"baka", "bakachon", "binradin", "bulaku", "bulakumin", "buraku", "burakumin", "babaca", "babacas",
			"bacanal", "bacurinha", "baitola", "baitolas", "biba", "bibas", "bicha", "bichas", "bichinha", "bichona",
			"bililita", "bilola", "bimba", "bimbada", "bimbadas", "bimbadela", "bimbado", "bimbadona", "bimbador",
			"bimbadora", "bimbados", "bimbadura", "biziu", "boceta", "bocetas", "bocetona", "bocetuda", "bocetudas",
			"bocetudo", "bocetudos", "boiola", "boiolas", "boquetando", "boquetar", "boquete", "boqueteira",
			"boqueteiro", "boquetes", "bosta", "bostada", "bostadas", "bostado", "bostadona", "bostador", "bostadora",
			"bostados", "bostagem", "bostagens", "bostai", "bostais", "bostal", "bostalha", "bostalhas", "bostam",
			"bostamo", "bostamos", "bostando", "bostante", "bostantes", "bostar", "bostara", "bostaram", "bostaras",
			"bostardes", "bostarei", "bostareis", "bostarem", "bostaremo", "bostares", "bostaria", "bostariam",
			"bostarias", "bostarmo", "bostarmos", "bostas", "bostasse", "bostassem", "bostasses", "bostaste",
			"bostastes", "bostava", "bostavam", "bostavas", "brocha", "brochada", "brochadamente", "brochadas",
			"brochadinha", "brochadinhas", "brochadinho", "brochadinhos", "brochado", "brochadona", "brochadonas",
			"brochador", "brochadora", "brochadoramente", "brochadoras", "brochadorazinha", "brochadorazinhas",
			"brochadores", "brochadorezinhos", "brochadorona", "brochadoronas", "brochadorzinho", "brochados",
			"brochai", "brochais", "brocham", "brochamento", "brochamentos", "brochamo", "brochamos", "brochando",
			"brochante", "brochar", "brochara", "brocharam", "brocharas", "brochardes", "brocharei", "brochareis",
			"brocharem", "brocharemo", "brocharemos", "brochares", "brocharia", "brochariam", "brocharias", "brocharmo",
			"brocharmos", "brochas", "brochasse", "brochassem", "brochasses", "brochaste", "brochastes", "brochava",
			"brochavam", "brochavas", "brochei", "brocheis", "brochem", "brochemo", "brochemos", "broches", "brocho",
			"brochou", "bronha", "bronhas", "buceta", "bucetona", "bucetuda", "bucetudo", "bunduda", "bundudas",
			"bundudo", "bundudos", "bafi", "bakire", "barzo", "bizir", "bin ladin", "binladen", "bin laden", "binladin",
			"biseksuel", "bok", "boklama", "boklamak", "boklu", "boklugu", "bokluk", "boku", "bombok", "bosal",
			"bosalacagim", "bosalacagiz", "bosalacaklar", "bosalacaksin", "bosalacaksiniz", "bosalma", "bosalmak",
			"babi", "babu", "bacol", "bacot", "bajingan", "banci", "bangsat", "bedebah", "bego", "beha", "beler",
			"bencong", "binal", "birahi", "bispak", "bohay", "bokep", "bokong", "bopeng", "bordil", "brengsek", "bugil",
			"babybaster", "backbojitv", "bastard", "bestbozi", "bimbo", "bitch", "blowjob", "boob", "bozi", "bukake"};

  /**
   * Entries starting with 'c', scanned third. Long runs of one stem with different endings, such
   * as "cagar", "cagara", "cagaram", "cagarem", are each listed separately because equality never
   * treats one string as a prefix or stem of another. Input "cagaram" is found only because that
   * exact string is present. Removing a single form here makes that form pass, even while its
   * neighbours are still caught.
   */
  private static String[] bannedWordList3
	= new String[] {"cameljockey", "camel jockey", "cherry popper", "cherrypoppindaddy",
			"cherrypoppingdaddy", "cherry poppin daddy", "cherry popping daddy", "chigger", "chilango", "ching chong",
			"circlejerk", "circle jerk", "clitoral", "clitorides", "clitoris", "cochise", "cockgobbler", "cock gobbler",
			"cocksucker", "cock sucker", "coke", "coolie", "cooly", "coon", "coonass", "corpse fuck", "cossack",
			"cracker", "crap", "crotch", "crotchrot", "crotch rot", "cumming", "curry slurper", "curryslurper",
			"custardcannon", "custard cannon", "came", "camer", "castration", "castre", "catin", "catins", "chatte",
			"chaudasse", "chaudasses", "chia", "chiai", "chiaient", "chiais", "chiait", "chiames", "chias", "chiasse",
			"chiassent", "chiasses", "chiassiez", "chiassions", "chiat", "chiates", "chibre", "chibres", "chicano",
			"chie", "chiee", "chiees", "chiennasse", "chienne", "chient", "chier", "chiera", "chierai", "chieraient",
			"chierais", "chierait", "chieras", "chierent", "chierez", "chierie", "chieries", "chieriez", "chierions",
			"chierons", "chieront", "chies", "chieur", "chieurs", "chieuse", "chieuses", "chiez", "chiiez", "chiions",
			"chinetoque", "chingchong", "chintoc", "chions", "chiotte", "chiottes", "clito", "cocu", "coit", "con",
			"connard", "connarde", "connardes", "connards", "connasse", "connasses", "conne", "connerie", "conneries",
			"connes", "cons", "copulant", "copulation", "copule", "copuler", "coucougnette", "couillasse", "couille",
			"couilles", "couillon", "couillonna", "couillonne", "couillons", "cul", "culs", "callboy", "callgirl",
			"canaille", "chameur", "cheater", "chlorbrille", "christ", "chromosomenabwurfstelle", "citypenner",
			"cloake", "clonebaby", "closhar", "cockring", "cocks", "colatrinker", "cretin", "cacare", "cacata",
			"cacate", "cacca", "cacche", "cach", "cag", "cagata", "cagate", "castr", "castrare", "castrato",
			"castrazione", "cazzata", "cazzegg", "cazzeggiare", "cazzi", "cazzo", "cazzona", "cazzone", "cazzoni",
			"checca", "checche", "chiav", "chiavare", "chiavata", "chiavate", "chiavati", "chiavato", "cioccie",
			"ciucciacazzi", "ciucciacazzo", "ciucciamelo", "ciucciami", "ciular", "ciulare", "clitoride", "clitoridi",
			"coglion", "copul", "copula", "copulare", "cornuta", "cornute", "cornuti", "cornuto", "cretine", "cretini",
			"cristo", "culattone", "culattoni", "culi", "cabro", "cabron", "cabrona", "caca", "cacha", "cachaba",
			"cachabais", "cachaban", "cachabas", "cachad", "cachamos", "cachan", "cachando", "cachar", "cachara",
			"cacharais", "cacharan", "cacharas", "cachare", "cachareis", "cacharemos", "cacharen", "cachares",
			"cacharon", "cachas", "cachase", "cachaseis", "cachasen", "cachases", "cachaste", "cachasteis", "cache",
			"cachemos", "cachen", "caches", "cacho", "cachonda", "cachondo", "cachucha", "cachufleta", "cafiolo",
			"cafisho", "cagaba", "cagabais", "cagaban", "cagabas", "cagad", "cagadera", "cagan", "cagarais", "cagaran",
			"cagare", "cagaren", "cagaron", "cagarse", "cagase", "cagaseis", "cagasen", "cagases", "cagasteis",
			"caguen", "cajeta", "caliche", "calientabragas", "calientabraguetas", "calientapollas", "calillo",
			"canabis", "cannabis", "canuto", "capullada", "capullo", "caraculo", "carajo", "carapolla", "cascarla",
			"chala", "chichi", "chichifo", "chima", "chimaba", "chimabais", "chimaban", "chimabas", "chimad",
			"chimamos", "chiman", "chimando", "chimar", "chimara", "chimarais", "chimaran", "chimaras", "chimare",
			"chimareis", "chimaremos", "chimaren", "chimares", "chimaron", "chimas", "chimase", "chimaseis", "chimasen",
			"chimases", "chimaste", "chimasteis", "chime", "chimemos", "chimen", "chimes", "chimo", "chinga",
			"chingaba", "chingabais", "chingaban", "chingabas", "chingad", "chingada", "chingadas", "chingado",
			"chingados", "chingamos", "chingan", "chingando", "chingar", "chingara", "chingarais", "chingaran",
			"chingaras", "chingare", "chingareis", "chingaremos", "chingaren", "chingares", "chingaron", "chingas",
			"chingase", "chingaseis", "chingasen", "chingases", "chingaste", "chingasteis", "chingo", "chingue",
			"chinguemos", "chinguen", "chis", "chocha", "chochito", "chocho", "chola", "chorra", "chota", "choto",
			"chucha", "chulear", "chulo", "chupaconcha", "chupapija", "chupapolla", "chuparla", "chuparlaconcha",
			"chuparlapija", "chuparlaverga", "churro", "churros", "chutis", "cimbrel", "cipote", "clavarla", "coca",
			"cochitos", "cococha", "coger", "cogera", "cogeran", "cogeras", "cogere", "cogereis", "cogeremos",
			"cogeria", "cogeriais", "cogeriamos", "cogerian", "cogerias", "cogida", "cogidas", "cogido", "cogidos",
			"cojones", "cojonuda", "cojonudo", "cojuda", "cojudo", "colipato", "comemierda", "comepija", "comepolla",
			"comerla", "comeverga", "comunista", "concha", "conchasumadre", "conchatumadre", "conchuda", "conchudas",
			"conchudo", "condon", "cornuda", "cornudo", "correrme", "correrse", "correrte", "corrida", "costo", "coyol",
			"cresta", "crica", "cricas", "cuca", "cucas", "cueco", "cuecos", "culea", "culeaba", "culeabais",
			"culeaban", "culeabas", "culead", "culeada", "culeado", "culeamos", "culean", "culeando", "culear",
			"culeara", "culearais", "culearan", "culearas", "culeare", "culeareis", "culearemos", "culearen",
			"culeares", "culearon", "culeas", "culease", "culeaseis", "culeasen", "culeases", "culeaste", "culeasteis",
			"culee", "culeemos", "culeen", "culees", "culeo", "culero", "culeros", "culo", "culon", "culona", "culote",
			"culotes", "cunilingus", "curtir", "chankolo", "chankoro", "chieokule", "chieokure", "chijo", "chikan",
			"chikubi", "chinba", "chinbo", "chinbou", "chinko", "chinpo", "chitsu", "chitu", "chon", "chosenseibatsu",
			"chosenseibatu", "chousenseibatsu", "chousenseibatu", "cocain", "cokain", "cunniringus", "cao", "cacete",
			"cacetes", "caga", "cagada", "cagadamente", "cagadas", "cagadela", "cagadelas", "cagadinha", "cagadinhas",
			"cagadinho", "cagadinhos", "cagado", "cagadona", "cagadonas", "cagador", "cagadora", "cagadoramente",
			"cagadoras", "cagadorazinha", "cagadorazinhas", "cagadores", "cagadorezinhos", "cagadorona", "cagadoronas",
			"cagadorzinho", "cagados", "cagai", "cagais", "cagam", "cagamento", "cagamentos", "cagamos", "cagando",
			"cagante", "cagantes", "cagar", "cagara", "cagaram", "cagaras", "cagardes", "cagarei", "cagareis",
			"cagarem", "cagaremos", "cagares", "cagaria", "cagariam", "cagarias", "cagarmos", "cagas", "cagasse",
			"cagassem", "cagasses", "cagaste", "cagastes", "cagava", "cagavam", "cagavas", "cago", "cagona", "cagou",
			"cague", "caguei", "cagueis", "caguem", "caguemos", "cagues", "canalha", "canalhas", "carai", "caralho",
			"caralhos", "chapada", "chapado", "chapar", "chavasca", "cheirada", "cheirado", "cheirador", "cheiradora",
			"ciririca", "crack", "cretina", "cretino", "cretinos", "cu", "cuspe", "cuzona", "cuzuda", "cuzudo", "chuj",
			"chuja", "chujach", "chujami", "chuje", "chujem", "chujom", "chujowa", "chujowe", "chujowego", "chujowej",
			"chujowemu", "chujowi", "chujowo", "chujowy", "chujowych", "chujowym", "chujowymi", "cip", "cipa", "cipach",
			"cipami", "cipie", "cipom", "cipy", "c.c.c.", "ccc", "cenabet", "ciplak", "cunub", "ciftles", "cacad",
			"cacat", "cawet", "cebol", "celek", "cewek bispak", "cewek hiper", "cewek hiperseks", "cewek horni",
			"cewek hypersex", "cibai", "cibay", "ciblek", "cimeng", "cimenk", "cina", "cino", "cipok", "cocot", "cokli",
			"coli", "congek", "coped", "copet", "cuki", "cukimai", "cupang", "cherrypopper", "chink", "clit", "cocaine",
			"cock", "cockcheese", "condom", "cornhole", "corpsefuck", "cum", "cunnilingus", "cunt"};

  /**
   * Entries starting with 'd', scanned fourth. The pairs "dick head"/"dickhead" and "dick
   * wad"/"dickwad" cover the spaced and joined spellings separately. Very short everyday entries
   * such as "die" and "down" also live here, and because matching is exact they fire only when the
   * whole input is that word. For example, "Down" lowers to "down" and returns true, while
   * "download" is compared character by character and is not equal to it.
   */
  private static String[] bannedWordList4
	= new String[] {"dago", "dammit", "darkie", "darky", "deepthroat", "deep throat", "diaperhead",
			"diaper head", "dickface", "dick face", "dick head", "dick wad", "die", "dike", "dink", "dog eater",
			"doggy style", "dogmuncher", "dog muncher", "dothead", "dot head", "douche", "douche bag", "douchebag",
			"dying", "dyke", "depuceler", "derche", "derches", "doigta", "doigtai", "doigtaient", "doigtais",
			"doigtait", "doigtames", "doigtant", "doigtas", "doigtasse", "doigtasses", "doigtat", "doigtates",
			"doigtee", "doigtees", "doigtent", "doigter", "doigtera", "doigterai", "doigterais", "doigterait",
			"doigteras", "doigterent", "doigterez", "doigteriez", "doigterons", "doigteront", "doigtes", "doigtez",
			"doigtier", "doigtiers", "doigtiez", "doigtions", "doigtons", "ducon", "dachbodenfrosch", "dackeltrainer",
			"dackelzecke", "damenradfahrer", "dammschnittler", "dampfplauderer", "dapp", "darm", "dauerflenner",
			"dauerschass", "deckbock", "deichkind", "dennis", "deodorierer", "depp", "dickbauch", "dicknase", "dieball",
			"diener", "dirn", "dodl", "dodo", "dollo", "domina", "doofer", "doofi", "doofian", "doofie", "doofmann",
			"doofmannsgehilfe", "doofmannsgehilfengehilfe", "doofmors", "doofnase", "doppelhuper", "doppeltrottel",
			"dorffahrrad", "dorfkind", "dorfkopf", "dorfmatratze", "dorfmoped", "dorfratschen", "dorftrottel", "dork",
			"dosenkoch", "dotterkopf", "drahtkopf", "drakula", "drallala", "dreck", "dreibein", "dreidl",
			"dreksgesicht", "dreusel", "drewes", "drittlock", "droge", "druffi", "dullhans", "dulli", "dumbatz",
			"dumbo", "dummbatz", "dummbeutel", "dummbold", "dummbolzen", "dummbrot", "dummei", "dummer", "dummerchen",
			"dummerle", "dummhirn", "dummi", "dummkopf", "dummkopfes", "dummkopfs", "dummlaller", "dummschlumpf",
			"dummy", "dumpfbacke", "dumpfhuhn", "dumpfmuffe", "dumpfwebler", "duncke", "dunkelknutscher", "dunkelmann",
			"dunkeltapp", "durchfall", "dussel", "dutz", "defec", "defecare", "deficiente", "deficienti", "dio",
			"diobono", "diocane", "ditalini", "ditalino", "down", "duce", "dux", "dominga", "drogaba", "drogabais",
			"drogaban", "drogabas", "drogad", "drogan", "drogarais", "drogaran", "drogare", "drogaren", "drogaron",
			"drogase", "drogaseis", "drogasen", "drogases", "drogasteis", "droguen", "domoli", "domori", "douseiai",
			"dozaemon", "destrepa", "destrepada", "destrepadamente", "destrepadas", "destrepadinha", "destrepadinhas",
			"destrepadinho", "destrepadinhos", "destrepado", "destrepadona", "destrepadonas", "destrepador",
			"destrepadora", "destrepadoramente", "destrepadoras", "destrepadorazinha", "destrepadorazinhas",
			"destrepadores", "destrepadorezinhos", "destrepadorona", "destrepadoronas", "destrepadorzinho",
			"destrepados", "destrepai", "destrepais", "destrepam", "destrepamento", "destrepamentos", "destrepamo",
			"destrepamos", "destrepando", "destrepante", "destrepantes", "destrepar", "destrepara", "destreparam",
			"destreparas", "destrepardes", "destreparei", "destrepareis", "destreparem", "destreparemo",
			"destreparemos", "destrepares", "destreparia", "destrepariam", "destreparias", "destreparmo",
			"destreparmos", "destrepas", "destrepasse", "destrepassem", "destrepasses", "destrepaste", "destrepastes",
			"destrepava", "destrepavam", "destrepavas", "destrepe", "destrepei", "destrepeis", "destrepem",
			"destrepemo", "destrepemos", "destrepes", "destrepo", "destrepou", "droga", "drogada", "drogadamente",
			"drogadas", "drogadinha", "drogadinhas", "drogadinho", "drogadinhos", "drogado", "drogadona", "drogadonas",
			"drogador", "drogadora", "drogadoramente", "drogadoras", "drogadorazinha", "drogadorazinhas", "drogadores",
			"drogadorezinhos", "drogadorona", "drogadoronas", "drogadorzinho", "drogados", "drogai", "drogais",
			"drogam", "drogamento", "drogamentos", "drogamos", "drogando", "drogante", "drogantes", "drogar", "drogara",
			"drogaram", "drogaras", "drogardes", "drogarei", "drogareis", "drogarem", "drogaremos", "drogares",
			"drogariam", "drogarias", "drogarmos", "drogas", "drogasse", "drogassem", "drogasses", "drogaste",
			"drogastes", "drogava", "drogavam", "drogavas", "drogo", "drogou", "drogue", "droguei", "drogueis",
			"droguem", "droguemos", "drogues", "dojeb", "dojebali", "dojebaliby", "dojebano", "dojebanoby",
			"dojebawszy", "dojebcie", "dojebie", "dojebiecie", "dojebiemy", "dojebiesz", "dojebmy", "dopierdol",
			"dopierdolcie", "dopierdoli", "dopierdolicie", "dopierdolili", "dopierdoliliby", "dopierdolimy",
			"dopierdolisz", "dopierdoliwszy", "dopierdolmy", "dopierdolono", "dup", "dupa", "dupach", "dupami", "dupie",
			"dupom", "dupy", "dallama", "dasag", "dassag", "dasak", "dassak", "dalyarag", "dalyarak", "dalyarrag",
			"dalyarrak", "dasnik", "dilagi", "dilak", "diski", "dingil", "domal", "domalacagim", "domalacagiz",
			"domalacak", "domalacaklar", "domalacaksin", "domalacaksiniz", "domalan", "domalis", "domaliyor",
			"domaliyorlar", "domaliyorsun", "domaliyorsunuz", "domaliyorum", "domaliyoruz", "domalma", "domalmak",
			"domaltma", "domaltmak", "dllm", "dafuk", "dafuq", "dientod", "dientot", "diewe", "digarap", "diisep",
			"damn", "deepthroating", "dick", "dickhead", "dickwad", "dildo", "dogeater", "doggystyle"};

  /**
   * Entries starting with 'e', scanned fifth. The spaced entries "eat me" and "euro trash" contain
   * exactly one space between words. Input with two spaces, such as "eat  me", differs in length
   * from the entry and so fails the equality test. It is caught only if another entry happens to
   * equal it.
   */
  private static String[] bannedWordList5
	= new String[] {"eat me", "ejaculate", "euro trash", "echangisme", "ejaculation", "emmerda",
			"emmerdai", "emmerdais", "emmerdait", "emmerdames", "emmerdant", "emmerdante", "emmerdants", "emmerdas",
			"emmerdasse", "emmerdat", "emmerdates", "emmerde", "emmerdee", "emmerdees", "emmerdent", "emmerder",
			"emmerdera", "emmerderai", "emmerderas", "emmerderez", "emmerdes", "emmerdeur", "emmerdeurs", "emmerdeuse",
			"emmerdez", "emmerdiez", "emmerdions", "emmerdons", "encula", "enculage", "enculages", "enculai",
			"enculaient", "enculais", "enculait", "enculames", "enculant", "enculas", "enculasse", "enculasses",
			"enculat", "enculates", "encule", "enculee", "enculees", "enculent", "enculer", "enculera", "enculerai",
			"enculerais", "enculerait", "enculeras", "enculerent", "enculerez", "enculeriez", "enculerons",
			"enculeront", "encules", "enculeur", "enculeurs", "enculeuse", "enculeuses", "enculez", "enculiez",
			"enculions", "enculons", "enflure", "enflures", "enfoire", "enfoiree", "enfoirees", "enfoires", "erection",
			"erotique", "erotisme", "esclave", "etron", "eunuque", "excision", "exhibo", "eckenkind", "eichel", "eier",
			"eigenmann", "eipeller", "eiter", "ejakul", "ekelpaket", "elefantenbaby", "elender", "elfmetergesicht",
			"emanze", "endpfosten", "endsieg", "engelsmacher", "engholm", "entartet", "entartete", "entmann",
			"entschuldiger", "erbsenhirn", "erdferkel", "erdnuckel", "erektion", "eroti", "errektion", "erzdackel",
			"erzgauner", "eselohr", "eselschniedel", "eselskind", "eselzahnbulle", "eumel", "eumelkind", "eunuch",
			"evolutionsbremse", "exhibitionist", "exkrement", "eiacul", "eiaculare", "eiaculato", "eiaculazione",
			"eiaculazioni", "erezione", "erezioni", "erotico", "erotismo", "empernada", "empernado", "empernar",
			"emputar", "emputece", "emputeced", "emputecemos", "emputecen", "emputecer", "emputeceremos", "emputeces",
			"emputecida", "emputecidas", "emputecido", "emputecidos", "emputeciendo", "emputeciera", "emputecierais",
			"emputecieran", "emputecieras", "emputeciere", "emputeciereis", "emputecieren", "emputecieres",
			"emputecieron", "emputeciese", "emputecieseis", "emputeciesen", "emputecieses", "emputecimos",
			"emputeciste", "emputecisteis", "emputezca", "emputezcamos", "emputezcan", "emputezcas", "emputezco",
			"encabrona", "encabronaba", "encabronabais", "encabronaban", "encabronabas", "encabronad", "encabronada",
			"encabronado", "encabronamos", "encabronan", "encabronando", "encabronar", "encabronara", "encabronarais",
			"encabronaran", "encabronaras", "encabronare", "encabronareis", "encabronaremos", "encabronaren",
			"encabronares", "encabronaron", "encabronas", "encabronase", "encabronaseis", "encabronasen",
			"encabronases", "encabronaste", "encabronasteis", "encabrone", "encabronemos", "encabronen", "encabrones",
			"encabrono", "escupitajo", "esperma", "estafiate", "estafiates", "estupidez", "enjokosai", "enjokousai",
			"ecstasy", "ejacula", "ejaculada", "ejaculado", "ejaculai", "ejaculais", "ejaculam", "ejaculamo",
			"ejacular", "ejaculara", "ejaculas", "ejaculava", "ejacule", "ejaculei", "ejaculeis", "ejaculem",
			"ejaculemo", "ejacules", "ejaculo", "ejaculou", "embabaca", "embabacai", "embabacam", "embabacar",
			"embabacas", "emboceta", "embocetai", "embocetam", "embocetar", "embocetas", "embosta", "embostada",
			"embostado", "embostai", "embostais", "embostam", "embostamo", "embostar", "embostara", "embostas",
			"embostava", "enraba", "enrabada", "enrabadamente", "enrabadas", "enrabadinha", "enrabadinhas",
			"enrabadinho", "enrabadinhos", "enrabado", "enrabadoiro", "enrabadoiros", "enrabadona", "enrabadonas",
			"enrabador", "enrabadora", "enrabadoramente", "enrabadoras", "enrabadorazinha", "enrabadorazinhas",
			"enrabadores", "enrabadorezinhos", "enrabadorona", "enrabadoronas", "enrabadorzinho", "enrabados",
			"enrabadouro", "enrabadouros", "enrabai", "enrabais", "enrabam", "enrabamento", "enrabamentos", "enrabamo",
			"enrabamos", "enrabando", "enrabante", "enrabantes", "enrabar", "enrabara", "enrabaram", "enrabaras",
			"enrabardes", "enrabarei", "enrabareis", "enrabarem", "enrabaremo", "enrabaremos", "enrabares", "enrabaria",
			"enrabariam", "enrabarias", "enrabarmo", "enrabarmos", "enrabas", "enrabasse", "enrabassem", "enrabasses",
			"enrabaste", "enrabastes", "enrabava", "enrabavam", "enrabavas", "enrabe", "enrabei", "enrabeis", "enrabem",
			"enrabemo", "enrabemos", "enrabes", "enrabo", "enrabou", "escarro", "escarros", "escarrou", "escrota",
			"escrotais", "escrotal", "escrotas", "escrotinha", "escrotinhas", "escrotinho", "escrotinhos", "escroto",
			"escrotona", "escrotonas", "escrotos", "esporra", "esporrada", "esporradamente", "esporradas",
			"esporradela", "esporradelas", "esporradinha", "esporradinhas", "esporradinho", "esporradinhos",
			"esporrado", "esporradona", "esporradonas", "esporrador", "esporradora", "esporradoramente", "esporradoras",
			"esporradorazinha", "esporradorazinhas", "esporradores", "esporradorezinhos", "esporradorona",
			"esporradoronas", "esporradorzinho", "esporrados", "esporrai", "esporrais", "esporram", "esporramento",
			"esporramentos", "esporramo", "esporramos", "esporrando", "esporrante", "esporrantes", "esporrar",
			"esporrara", "esporraram", "esporraras", "esporrardes", "esporrarei", "esporrareis", "esporrarem",
			"esporraremo", "esporraremos", "esporrares", "esporraria", "esporrariam", "esporrarias", "esporrarmo",
			"esporrarmos", "esporras", "esporrasse", "esporrassem", "esporrasses", "esporraste", "esporrastes",
			"esporrava", "esporravam", "esporravas", "esporre", "esporreada", "esporreadamente", "esporreadas",
			"esporreadinha", "esporreadinhas", "esporreadinho", "esporreadinhos", "esporreado", "esporreadona",
			"esporreadonas", "esporreador", "esporreadora", "esporreadoramente", "esporreadoras", "esporreadorazinha",
			"esporreadorazinhas", "esporreadores", "esporreadorezinhos", "esporreadorona", "esporreadoronas",
			"esporreadorzinho", "esporreados", "esporreai", "esporreais", "esporreamento", "esporreamentos",
			"esporreamos", "esporreando", "esporreante", "esporreantes", "esporrear", "esporreara", "esporrearam",
			"esporrearas", "esporreardes", "esporrearei", "esporreareis", "esporrearem", "esporrearemos", "esporreares",
			"esporrearia", "esporreariam", "esporrearias", "esporrearmos", "esporreasse", "esporreassem",
			"esporreasses", "esporreaste", "esporreastes", "esporreava", "esporreavam", "esporreavas", "esporreei",
			"esporreeis", "esporreemos", "esporrei", "esporreia", "esporreiam", "esporreias", "esporreie", "esporreiem",
			"esporreies", "esporreio", "esporreis", "esporrem", "esporremo", "esporremos", "esporrento", "esporrentos",
			"esporreou", "esporres", "esporro", "esporrou", "estupra", "estuprabilidade", "estuprabilidades",
			"estuprabilissimamente", "estuprada", "estupradamente", "estupradas", "estupradinha", "estupradinhas",
			"estupradinho", "estupradinhos", "estuprado", "estupradona", "estupradonas", "estuprador", "estupradora",
			"estupradoramente", "estupradoras", "estupradorazinha", "estupradorazinhas", "estupradores",
			"estupradorezinhos", "estupradorona", "estupradoronas", "estupradorzinho", "estuprados", "estuprai",
			"estuprais", "estupraizinhos", "estupral", "estupralzinho", "estupram", "estupramento", "estupramentos",
			"estupramo", "estupramos", "estuprando", "estuprante", "estuprantes", "estuprar", "estuprara", "estupraram",
			"estupraras", "estuprardes", "estuprarei", "estuprareis", "estuprarem", "estupraremo", "estupraremos",
			"estuprares", "estupraria", "estuprariam", "estuprarias", "estuprarmo", "estuprarmos", "estupras",
			"estuprasse", "estuprassem", "estuprasses", "estupraste", "estuprastes", "estuprava", "estupravam",
			"estupravas", "estupravelmente", "estupre", "estuprei", "estupreis", "estuprem", "estupremo", "estupremos",
			"estupres", "estupro", "estupros", "estuprou", "eben", "el kaide", "elkaide", "emme", "ensest", "erotig",
			"esbian", "esrar", "escinsel", "e dok", "edok", "ekse", "empot", "emut", "entod", "entot", "erot", "erotik",
			"erotika", "erotis", "esek", "eatme", "encash", "ero", "erosian", "erotic", "eurosexual", "eurotrash"};

  /**
   * Entries starting with 'f', scanned sixth. Spaced and joined forms such as "fuck
   * face"/"fuckface" and "fudge pack"/"fudgepack" both appear. Tracing "FUCK": Locale.ROOT gives
   * "fuck", the five earlier arrays hold no equal entry, and the scan of this array finds "fuck",
   * so isBanned returns true from its sixth loop.
   */
  private static String[] bannedWordList6
	= new String[] {"faghag", "fag hag", "flesh popsicle", "fleshflute", "flesh flute", "fleshpopsicle",
			"fligger", "fob", "foreskin", "fore skin", "fornicate", "froggystyle", "froggy style", "fuck face",
			"fuck head", "fuckhead", "fuckwad", "fuck wad", "fuck wit", "fuckwit", "fudge pack", "fudgepack",
			"face de cul", "facho", "fellation", "feuj", "fils de pute", "filsdepute", "fion", "fions", "fiotte",
			"fister", "fornicateur", "fornication", "forniquer", "foufoune", "foufounes", "foutre", "fellpanzer",
			"fensterbube", "ferkelschneider", "ferkelwemser", "fetisch", "fettaugen", "fettbauch", "fettbauchs",
			"fettberg", "fettgondel", "fettmops", "fettranzen", "fettwalze", "fettwanst", "fettwanze", "fettwelle",
			"fettwiesel", "feucht", "fick", "fiesling", "figurant", "fik", "filzlaus", "finger", "fingerer",
			"fingernagelkauer", "finsterling", "fischauge", "fischbirne", "fischgesicht", "fischkopf", "fischmaul",
			"fist", "fixender", "fixer", "flachnase", "flachpfeife", "flachzange", "flange", "flaschengeist",
			"flaschenhalbleertrinker", "flatus", "fleisch", "fliegenhirn", "flittchen", "floggie", "foliengriller",
			"folterknecht", "fopi", "forz", "forzer", "forzkanone", "forzkarnikel", "forzknochen", "fottwompa", "fotz",
			"fozze", "fratze", "fratzegulasch", "fratzen", "fratzenmacher", "freak", "frechdachs", "fregatte", "fresse",
			"frettchen", "frischfocker", "frittengesicht", "frontalbalzer", "froschlocke", "fruchtwassertrinker",
			"fuddler", "furche", "furunkelabschneider", "furz", "fussabtreter", "fusselgesicht", "fusspilz", "fut",
			"fuznase", "fuzzi", "fanculo", "fasci", "fecale", "fecali", "feticismo", "feticista", "fica", "fiche",
			"figa", "fighe", "figliodiputtana", "finocchi", "finocchio", "fornic", "fott", "fottere", "fottiti",
			"fottuta", "fottuti", "fottuto", "fregna", "fregne", "froci", "frocio", "falo", "falopa", "falopera",
			"falopero", "farlopa", "farlopera", "farlopero", "faso", "fifar", "filo", "flato", "flatulencia", "fleto",
			"floripondio", "folla", "follaba", "follabais", "follaban", "follabas", "follad", "follada", "follado",
			"follamos", "follan", "follando", "follar", "follara", "follarais", "follaran", "follaras", "follare",
			"follareis", "follaremos", "follaren", "follares", "follaron", "follas", "follase", "follaseis", "follasen",
			"follases", "follaste", "follasteis", "folle", "follemos", "follen", "folles", "follo", "fornica",
			"fornicaba", "fornicabais", "fornicaban", "fornicabas", "fornicad", "fornicada", "fornicado", "fornicamos",
			"fornican", "fornicando", "fornicar", "fornicara", "fornicarais", "fornicaran", "fornicaras", "fornicare",
			"fornicareis", "fornicaremos", "fornicaren", "fornicares", "fornicaron", "fornicas", "fornicase",
			"fornicaseis", "fornicasen", "fornicases", "fornicaste", "fornicasteis", "fornico", "fornique",
			"forniqueis", "forniquemos", "forniquen", "forniques", "forra", "forro", "fulana", "fumada", "fumado",
			"fundillo", "furcia", "fela", "felachio", "felatio", "felattio", "fera", "ferachio", "feratio", "ferattio",
			"fulouji", "fulousha", "furouji", "furousha", "falundafa", "falungong", "fa lun gong", "flg", "fascista",
			"fascistas", "fedorenta", "fedorento", "foda", "fodais", "fodam", "fodamos", "fodas", "fode", "fodei",
			"fodeis", "fodem", "fodemo", "fodemos", "fodendo", "foder", "fodera", "foderam", "foderas", "foderdes",
			"foderei", "fodereis", "foderem", "foderemo", "foderemos", "foderes", "foderia", "foderiam", "foderias",
			"fodermo", "fodermos", "fodes", "fodesse", "fodessem", "fodesses", "fodeste", "fodestes", "fodeu", "fodi",
			"fodia", "fodiam", "fodias", "fodida", "fodido", "fodo", "fodona", "fuder", "fudeu", "fudida", "fudido",
			"furico", "furicos", "fiut", "fiuta", "fiutach", "fiutami", "fiutek", "fiutem", "fiutka", "fiutkach",
			"fiutkami", "fiutki", "fiutkiem", "fiutkom", "fiutkowi", "fiutku", "fiutom", "fiutowi", "fiuty", "fucker",
			"fahise", "fantezi", "fantazi", "fetish", "firikik", "fetis", "fvck", "fag", "faggot", "fart",
			"fatherfucker", "fellatio", "feminazi", "fisting", "froggie", "froggy", "fuck", "fuckaroo", "fuckface"};

  /**
   * Entries starting with 'g', scanned seventh. Several entries are multi-word phrases, such as
   * "gob the knob" and "get to yo". Such an entry can only match when the caller passes the whole
   * phrase as one string. If callers split text into single words first, these phrase entries
   * never match, and only joined forms like "gobtheknob" remain effective.
   */
  private static String[] bannedWordList7
	= new String[] {"gatorbait", "gator bait", "germancandle", "german candle", "getlaid", "get laid",
			"gettinglaid", "getting laid", "gettinlaid", "gettin laid", "goatroper", "goat roper", "gob the knob",
			"gobtheknob", "gobble the knob", "gobbletheknob", "golden shower", "goldenshower", "gook", "gotlaid",
			"guido", "guzzler", "gang bang", "garage a bite", "garce", "garces", "gaule", "gerbiling", "godemiche",
			"godemiches", "godemichet", "gods", "gogol", "gouinasse", "gouinasses", "gouine", "gouines", "greluche",
			"greluches", "greluchon", "greluchons", "grognasse", "grognasses", "gabelbock", "gackpflaume", "gagafock",
			"galgengesicht", "galgenvogel", "gammelface", "gammelkind", "gangster", "ganove", "geburt", "geburtsfehler",
			"gehirnamputiert", "gehirnkaries", "gehirnloser", "gehirnsturm", "gehirntumor", "gehirnvakuum",
			"gehirnwindungsschleifer", "geil", "gekillt", "gekillte", "gekilltem", "gekillten", "gekillter",
			"gekilltes", "gelbbremser", "geldscheffler", "geleeklumpen", "gemeini", "genexperiment", "geschlecht",
			"geschwulstkopf", "gesichtsbaracke", "gesichtsbaustelle", "gesichtsbesen", "gesichtsbunker",
			"gesichtsdruide", "gesichtselfmeter", "gesichtsfasching", "gesichtsgrill", "gesichtsgulasch",
			"gesichtsgully", "gesichtskadaver", "gesichtskaktus", "gesichtskatheter", "gesichtskerker",
			"gesichtskirmes", "gesichtskoffer", "gesichtskranker", "gesichtskrapfen", "gesichtskrokette",
			"gesichtsmanege", "gesichtsmaske", "gesichtsmassaker", "gesichtsmofa", "gesichtsmoped", "gesichtsmutant",
			"gesichtsnull", "gesichtsopfer", "gesichtspanzerwendeplatz", "gesichtspause", "gesichtspizza",
			"gesichtsprinz", "gesichtspritsche", "gesichtsrollstuhl", "gesichtsschnitzel", "gesichtssechs", "gesindel",
			"gesox", "gestapo", "gestromter", "gewitterhexe", "gewitterziege", "ghettokind", "giebelmolch", "gierhals",
			"gierschlund", "giftmischer", "giftschlange", "gimpel", "gipskopf", "gipsnacken", "gismondi",
			"glatzhaariger", "glatzkopf", "gleitcreme", "glied", "gloifi", "glotzer", "glotzkopf", "glubschauge",
			"glubscher", "glubschi", "gluggl", "glumpe", "gogogirlbegrabscher", "gonokockenjodler", "gonzo", "gordon",
			"gorn", "gossenpenner", "gott", "grabscher", "grabschi", "grantler", "grasdackel", "grattler", "graupe",
			"greenhorn", "grindsocke", "grinsewitsch", "grinsmaschine", "grischperl", "grobmotoriker", "grottenmolch",
			"grottenolm", "grottensohn", "grufti", "gruftigirl", "gschwerl", "gsichtserna", "gsichtshans", "guffel",
			"gulaschsuppe", "gullibewohner", "gullylilie", "gumbo", "gummi", "gunzlinga", "gurkenhals", "gurkenhans",
			"gurkenhobel", "gurkenkopp", "gurkennase", "gurkenquast", "gwandwanzn", "giallett", "glande", "garcha",
			"garchar", "garche", "garches", "gargajeada", "gargajeadas", "gargajeado", "gargajeados", "gargajear",
			"gargajo", "gargajos", "gayola", "gil", "gilipollas", "gilipuertas", "golfa", "grifa", "guarra", "guasca",
			"goukan", "gays", "goza", "gozada", "gozadamente", "gozadas", "gozadela", "gozadelas", "gozadinha",
			"gozadinhas", "gozadinho", "gozadinhos", "gozado", "gozadona", "gozadonas", "gozador", "gozadora",
			"gozadoramente", "gozadoras", "gozadorazinha", "gozadorazinhas", "gozadores", "gozadorezinhos",
			"gozadorona", "gozadoronas", "gozadorzinho", "gozados", "gozai", "gozais", "gozam", "gozamo", "gozamos",
			"gozando", "gozante", "gozantes", "gozar", "gozara", "gozaram", "gozaras", "gozardes", "gozarei",
			"gozareis", "gozarem", "gozaremo", "gozaremos", "gozares", "gozaria", "gozariam", "gozarias", "gozarmo",
			"gozarmos", "gozas", "gozasse", "gozassem", "gozasses", "gozaste", "gozastes", "gozava", "gozavam",
			"gozavas", "goze", "gozei", "gozeis", "gozem", "gozemo", "gozemos", "gozes", "gozo", "gozou", "grelo",
			"gavat", "gavur", "gebes", "genital", "gerdek", "gey", "giyla", "godos", "gogus", "got", "get to yo",
			"gangbang", "ganja", "gawok", "gawuk", "gembrod", "gembrot", "gendeng", "gerandong", "gigolo", "giting",
			"gitink", "goblok", "grandong", "grepe", "guoblok", "gay", "ginzo"};

  /**
   * Entries starting with 'h', scanned eighth. Two-letter entries such as "ho" and "hj" sit next
   * to longer ones. Exact matching means "ho" fires only on the two-letter input "ho" (any case)
   * and not on longer words that begin with it, since those differ in length.
   */
  private static String[] bannedWordList8
	= new String[] {"hairpie", "hair pie", "hardon", "harlot", "hebe", "heeb", "heebo", "hiney", "ho",
			"honkey", "honkie", "honky", "hooknose", "hook nose", "horseshit", "horse shit", "hung", "hymie",
			"hermaphrodite", "heroine", "haarlaus", "habbo", "hackmack", "hackspiel", "haderlump", "hafennetz",
			"halbdackel", "halbfuffi", "halbhirn", "halbi", "halbschuh", "halsabschneider", "halunke", "hammel",
			"hammerwerfer", "hamperer", "handtuchkopf", "handyprolo", "hanjab", "hansdampf", "hansderkanns", "harn",
			"hasenhirn", "haufen", "hauz", "hawack", "hax", "heckenpenner", "hegel", "hehler", "heimwehhaber",
			"heiratsschwindler", "hengst", "henker", "henkersknecht", "herbergsvater", "herpes", "herrenmensch",
			"herzchenmaler", "heulboje", "heulsuse", "hexennase", "hilfsdorsch", "hilz", "himbeertoni", "himmler",
			"hinak", "hinteneinsteiger", "hinterlader", "hintern", "hippie", "hirbelkind", "hirnampotierter",
			"hirnanhang", "hirnbolzen", "hirndruide", "hirnederl", "hirneintopf", "hirnfasching", "hirni", "hirnloser",
			"hirnspender", "hirntripper", "hirnverbrannter", "hirschkopf", "hirsel", "hitler", "hj", "hochstapler",
			"hofnarr", "hofschranze", "hohlblock", "hohlbrot", "hohlfrucht", "hohlkopf", "hohltier", "hoink",
			"holzabschneider", "holzkoffer", "holzkopf", "holzkuh", "honigkuchenpferdegesicht", "honk", "honkonaut",
			"honkytonkmann", "hoochie", "hooligan", "hoolligan", "hopsgestell", "hornhautabraspler",
			"hornhautabrubbler", "hornhautzehe", "hornochse", "hortkind", "hoschie", "hosenjodler", "hosenlatzfummler",
			"hosenpiesler", "hundedieb", "hundegeburt", "hundehasser", "hundejunge", "hundekuchen", "hundesohn",
			"hundetochter", "hundling", "hundsfott", "hungerhaken", "hupentoni", "hupfdohle", "hupfduhle", "hure",
			"hurn", "hurologe", "husel", "hutsimpel", "hutziferkel", "huxthund", "huzibutz", "heil", "hijadelachingada",
			"hijadeperra", "hijadeputa", "hijaputa", "hijasdelachingada", "hijasdeperra", "hijasdeputa",
			"hijodelachingada", "hijodeperra", "hijodeputa", "hijoputa", "hijosdelachingada", "hijosdeperra",
			"hijosdeputa", "hinchahuevos", "hinchapelotas", "homosexual", "hostia", "huevada", "huevon", "huevona",
			"hakuchi", "heloin", "hentai", "hinin", "houkei", "hulouji", "hulousha", "hurouji", "hurousha", "huj",
			"huja", "hujach", "hujami", "huje", "hujem", "hujom", "hujowi", "huju", "hemofrodit", "hirbo", "hirtapoz",
			"homoseksuel", "hosafi", "hot", "haram", "hode", "homoseks", "horni", "horny", "hardcore", "heroin", "homo",
			"hooker"};

  /**
   * Entries starting with 'i', scanned ninth. When a lookup succeeds here, isBanned has already
   * compared the input against every entry of the eight earlier arrays. Each per-array loop costs
   * time in proportion to that array's length, because the arrays are plain arrays with no index
   * or hash lookup.
   */
  private static String[] bannedWordList9
	= new String[] {"injun", "inseminate", "insemination", "inceste", "islamisme", "islamiste", "idi",
			"ikonoklast", "impotent", "insektenhirn", "insiderdenker", "inspektionstermineinhalter",
			"intellektuellenimitator", "intelligenzallergiker", "internetseminarbesucher", "intlligenzbolzen", "inzest",
			"iqloser", "irrer", "ische", "idiote", "idioti", "incazz", "incazzare", "incazzarsi", "incazzato",
			"inchiappett", "inchiappettare", "incoglionirsi", "incul", "inculare", "inculo", "idolas", "ijaputa",
			"ijoputa", "iteribio", "inbai", "inran", "izali", "izari", "idiota", "idiotada", "idiotadas", "idiotado",
			"idiotador", "idiotados", "idiotai", "idiotais", "idiotam", "idiotamo", "idiotamos", "idiotando",
			"idiotante", "idiotar", "idiotara", "idiotaram", "idiotaras", "idiotarei", "idiotarem", "idiotares",
			"idiotaria", "idiotarmo", "idiotas", "idiotasse", "idiotaste", "idiotava", "idiotavam", "idiotavas",
			"imbecil", "ibne", "ibneligi", "ibnelik", "ipne", "iinjiisjiisj", "iiouiinjiso", "idiot", "inek", "inex",
			"itil", "isis", "incest", "islum", "islumic"};

  /**
   * Entries starting with 'j', scanned tenth. Pairs such as "jerk off"/"jerkoff", "jail
   * bait"/"jailbait" and "jungle bunny"/"junglebunny" keep both spellings. Input "Jerk Off" lowers
   * to "jerk off" and matches the first entry of its pair, and "jerkoff" matches the other.
   */
  private static String[] bannedWordList10
	= new String[] {"jailbait", "jail bait", "jerk off", "jesus", "jewbacca", "jewboy", "jew", "jigaboo",
			"jigga", "jigger", "jitney", "jizz", "jizzguzzler", "jizz guzzler", "jooksing", "jundie", "jungle bunny",
			"junglebunny", "jouir", "judeophile", "jute", "jaft", "jammerer", "jammergestalt", "jammerlappen",
			"jammersuse", "jasager", "jaucheaustrinker", "jauchegrubentaucher", "jauchemaul", "jaucheschwimmer",
			"jauchetrinker", "jeanput", "jesu", "jodsalzer", "jud", "juggler", "jungfer", "jungspund", "junkie", "jaso",
			"jilipollas", "jilipoyas", "jilipuertas", "joda", "jodamos", "jodan", "jodas", "jode", "joded", "jodemos",
			"joden", "joder", "joderemos", "jodes", "jodida", "jodidas", "jodido", "jodidos", "jodienda", "jodiendas",
			"jodiendo", "jodiera", "jodierais", "jodieran", "jodieras", "jodiere", "jodiereis", "jodieren", "jodieres",
			"jodieron", "jodiese", "jodieseis", "jodiesen", "jodieses", "jodimos", "jodiste", "jodisteis", "jodo",
			"joto", "jidoupoluno", "jidouporuno", "jj", "jeba", "jebas", "jeb", "jebace", "jebak", "jebaka", "jebakach",
			"jebakami", "jebaki", "jebakiem", "jebako", "jebakom", "jebakowi", "jebaku", "jebali", "jebaliby", "jebana",
			"jebane", "jebanego", "jebanej", "jebanemu", "jebani", "jebania", "jebaniach", "jebaniami", "jebanie",
			"jebaniec", "jebaniem", "jebaniom", "jebaniu", "jebano", "jebany", "jebanych", "jebanym", "jebanymi",
			"jebcie", "jebie", "jebiecie", "jebiemy", "jebiesz", "jebliwa", "jebliwe", "jebliwego", "jebliwej",
			"jebliwemu", "jebliwi", "jebliwy", "jebliwych", "jebliwym", "jebliwymi", "jebmy", "jebnie", "jebniecie",
			"jebniemy", "jebniesz", "jebnij", "jebnijcie", "jebnijmy", "jebut", "jigolo", "jablay", "jahanam",
			"jambret", "jampoed", "jampoet", "jampud", "jamput", "jancoek", "jancoex", "jancuk", "jancux", "janda",
			"jav", "jembut", "jiampoed", "jiampoet", "jiampud", "jiamput", "jiancoek", "jiancuk", "jiancux", "jilmek",
			"jongos", "jap", "japo", "jerkoff"};

  /**
   * Entries starting with 'k', scanned eleventh. Both the three-word phrase "ku klux klan" and its
   * joined form "kukluxklan" appear, along with the three-letter "kkk". Input "KKK" lowers to
   * "kkk" and matches. Input "K K K" lowers to "k k k", which has spaces and is not equal to any
   * of these three entries.
   */
  private static String[] bannedWordList11
	= new String[] {"kike", "kipperlips", "kipper lips", "ku klux klan", "klan", "kama sutra",
			"kamikaze", "kukluxklan", "kaashaxen", "kaaskopf", "kaasloabe", "kack", "kaiserschmarn",
			"kakalackengriller", "kakaotrinker", "kalendereintrager", "kalkleiste", "kamasutra", "kamelzehe",
			"kampfdackel", "kampfgnom", "kampfmurmel", "kampftrinker", "kanisterkopf", "kannibale", "kanoptikum",
			"kantenschoner", "kaputnik", "kaputter", "kariesgeburt", "karnickel", "karnickelkopf", "karpfenmaul",
			"karrer", "kartoffelkopf", "kartoffelnase", "kasloabe", "kasper", "kasperl", "kasperlkopf", "kassenpatient",
			"kastrat", "kastri", "katastrophenelektriker", "kattl", "katzbuckler", "katzenklient", "katzenkopf",
			"katzenkrauler", "katzenlover", "keimbratze", "kellerkind", "kerl", "kettchenknutscher", "keulenknecht",
			"kichererbse", "kickermatte", "kiff", "kimmencowboy", "kimmenkratzer", "kimpel", "kinderbeckenplantscher",
			"kinderradzusammenschrauber", "kinderschokoladeesser", "kinderschreck", "kindskopf", "kinoweiner",
			"kipferl", "kirchenmaus", "kitz", "klabauter", "klabautermann", "klabusterbeerenabzupfer",
			"klabusterbeerenaufheber", "klabusterbeeresammler", "klamottenzurechtleger", "klappspaten", "klapser",
			"klapskalli", "klassenkasper", "klassenmatratze", "klatscher", "klebefolienbucheinbinder",
			"kleinenfingerabspreizer", "kleinstadtdiscobesucher", "kletzenbeni", "klingentupfer", "klo", "knackbraten",
			"knacki", "knackschleife", "knallbohne", "knallcharge", "knallerbse", "knallkasper", "knallkopf",
			"knallprinz", "knappe", "knastbruder", "knauser", "knauserich", "knicker", "knilch", "knispeln", "knitte",
			"knorkator", "knorpelwegschneider", "knubbelfurtz", "kochtopfkannibale", "kofferroller", "koks",
			"kollaborateur", "komplexesammler", "konzentrationslager", "koprophage", "kopul", "kot", "krampe",
			"krampfhenne", "krampus", "kredithai", "kreiskante", "krepel", "kretin", "kriecher", "kriepsch", "krisperl",
			"kronko", "kropf", "krustentier", "kruziwuzi", "kuchendieb", "kuhmagen", "kullerkeks", "kulliknipser",
			"kulturbanause", "kumpfi", "kunnilingus", "kunstbanause", "kunzkopf", "kurpfuscher", "kurvenbremser",
			"kuschelrocker", "kz", "kaishun", "katawa", "ketou", "kichigai", "kintama", "kitigai", "kocain", "kojiki",
			"kokain", "kougan", "kulonbo", "kunni", "kunnilingusu", "kunniringusu", "kutabare", "kutabale", "kuronbo",
			"kurestwa", "kurestwach", "kurestwami", "kurestwem", "kurestwie", "kurestwo", "kurestwom", "kurestwu",
			"kurew", "kurewscy", "kurewska", "kurewski", "kurewskich", "kurewskie", "kurewskiego", "kurewskiej",
			"kurewskiemu", "kurewskim", "kurewskimi", "kurewsko", "kurewstwa", "kurewstwem", "kurewstwie", "kurewstwo",
			"kurewstwu", "kurwa", "kurwach", "kurwami", "kurwie", "kurwiszon", "kurwiszona", "kurwiszonach",
			"kurwiszonami", "kurwiszonem", "kurwiszonie", "kurwiszonom", "kurwiszonowi", "kurwiszony", "kurwom",
			"kurwy", "kahpe", "kalca", "kaltak", "kaka", "kancik", "kavat", "keko", "kerhane", "kiro", "kinky", "kodos",
			"kro", "kudur", "kuku", "kulot", "kurdo", "kkk", "kuy", "kvy", "kafir", "kampang", "kampret", "kampungan",
			"kamseupay", "kancut", "katrok", "kelamin", "kelon", "kenthu", "keparat", "keple", "ketek", "kimcil",
			"kitul", "klit", "klitoris", "komunis", "kondom", "konted", "kontet", "konthol", "kontil", "kontol",
			"kopet", "koplo", "koreng", "krucil", "kuntet", "kuntilanak", "kunyuk", "kupret", "kutang"};

  /**
   * Entries starting with 'l', scanned twelfth. Twelve spellings of one phrase open the array, for
   * example "lay pipe", "laypipe", "layin pipe" and "laying some pipe". Because isBanned does no
   * stemming or space removal, each combination of verb ending and spacing that should be caught
   * must appear literally, and any missing combination passes.
   */
  private static String[] bannedWordList12
	= new String[] {"lay pipe", "laypipe", "laying pipe", "layingpipe", "layinpipe", "layin pipe",
			"lay some pipe", "laysomepipe", "layingsomepipe", "laying some pipe", "layinsomepipe", "layin some pipe",
			"lez", "lick", "limey", "litvak", "lolilover", "loli lover", "loogan", "lubra", "lugan", "lumbee",
			"lesbienne", "lesbos", "levrette", "lolo", "lolos", "lopette", "lopettes", "labberlappen", "laberbacke",
			"lachnummer", "lackel", "ladendieb", "lahmer", "lakai", "laller", "lallkopf", "landplage", "landpomeranze",
			"landsknecht", "landvermesser", "langweiler", "latte", "laubharker", "lauchhammer", "lausbub", "lausejunge",
			"lauser", "lebensplaner", "leck", "leffdutti", "lefti", "leibeigener", "leiche", "leisbock", "leisekommer",
			"leisetreter", "lellerbebbel", "lentschgacki", "lesb", "leseratte", "lexfiedle", "libido", "liebeskasper",
			"linksfahrer", "linkspoper", "lobotomierter", "loch", "loddi", "loddl", "lolli", "loser", "lotterbube",
			"lous", "luckschas", "lucky", "luder", "luftgittarist", "luftikus", "luftmatratzenschwimmer", "luftpumpe",
			"luftschmuser", "luftwegatmer", "luligagg", "lulu", "lump", "lumpenhund", "lumpenpack", "lumpensammler",
			"lumpi", "lumpy", "lungenmade", "luntenhund", "lurchi", "lusche", "luschi", "lust", "lutsch", "lutzpadin",
			"leccacazzi", "leccaculi", "leccaculo", "lecchini", "lecchino", "loffa", "loffe", "lameconchas", "lameculo",
			"leches", "lefa", "lerda", "lerdo", "lesbiana", "lola", "laibyo", "laibyou", "lezu", "lezubian", "lonpali",
			"lonpari", "lakang", "laknat", "lekong", "lendir", "lenjeh", "lesbi", "lesbong", "lonte", "lsd", "lesbian",
			"lesbo", "loli"};

  /**
   * Entries starting with 'm', scanned thirteenth. Alongside spaced and joined pairs such as
   * "mother fuck"/"motherfuck" and "man loaf"/"manloaf", long runs of suffixed forms (for example
   * "masturbar", "masturbara", "masturbaram") are each listed because every surface form is a
   * separate exact comparison.
   */
  private static String[] bannedWordList13
	= new String[] {"mamasan", "manloaf", "man loaf", "masturbate", "mayonnaiserevolver",
			"mayonnaise revolver", "midget", "mojado", "molester", "moolie", "moron", "motherfuck", "mother fuck",
			"motisa", "mudslim", "mud slim", "mudslum", "mud slum", "muffdiver", "muff diver", "mulatto", "marijuana",
			"masochisme", "masochiste", "mazo", "melangisme", "merdai", "merdaient", "merdaillon", "merdais", "merdait",
			"merdames", "merdant", "merdas", "merdasse", "merdassent", "merdasses", "merdassiez", "merdat", "merdates",
			"merdee", "merdees", "merdent", "merder", "merdera", "merderai", "merderais", "merderait", "merderas",
			"merderent", "merderez", "merderiez", "merderions", "merderons", "merderont", "merdes", "merdeuse",
			"merdeuses", "merdeux", "merdez", "merdier", "merdiers", "merdiez", "merdions", "merdique", "merdiques",
			"merdoie", "merdoient", "merdoiera", "merdoierai", "merdoieras", "merdoierez", "merdoies", "merdons",
			"merdouilla", "merdouille", "merdoya", "merdoyai", "merdoyais", "merdoyait", "merdoyames", "merdoyant",
			"merdoyas", "merdoyasse", "merdoyat", "merdoyates", "merdoye", "merdoyee", "merdoyees", "merdoyer",
			"merdoyes", "merdoyez", "merdoyiez", "merdoyions", "merdoyons", "minou", "missionnaire", "moricaud",
			"mouiller", "moule", "mulatre", "macker", "madenfratze", "mannschaftsmatratze", "mantafahrer", "mariuana",
			"matschbirne", "matschgesicht", "mattscheibe", "maulheld", "memme", "mengele", "mensch", "menschenschinder",
			"menstrua", "merkzettelschreiber", "metze", "meuchler", "mickerling", "minderbemittelter", "minderwertiger",
			"missgeburt", "missgestalt", "missi", "misskind", "mist", "mofafahrer", "moffe", "moffgirl", "mogul",
			"mohnnudelspitzer", "mondgesicht", "mondkalb", "mord", "motorbremser", "muchtbirne", "muchte", "muddi",
			"muff", "muffbeutel", "muffe", "mugel", "muhkuh", "mulchmade", "muli", "mumu", "mundduscher", "mundgeburt",
			"mundgully", "mundhobel", "mundl", "mundstuhl", "murat", "murgel", "murksmacher", "murz", "muschi",
			"mussolini", "mutant", "mutterbrustkuschler", "mutterkeibi", "mutterkuchen", "mutterkuchenesser",
			"muttersniffie", "muttisager", "madonna", "madonnaladra", "masturb", "masturbarsi", "masturbazione",
			"merdata", "merde", "merdona", "merdone", "mignotta", "mignotte", "mignottona", "mignottone", "minchia",
			"minchie", "minchione", "mona", "mone", "mont", "monta", "montare", "mortacci", "madama", "malcogida",
			"malcogido", "malparida", "malparido", "mamada", "mamar", "mamarla", "mame", "mamella", "mamellas",
			"mamera", "mameras", "mamero", "mameros", "mames", "mamey", "mamona", "maracachafa", "marica", "maricon",
			"mariguana", "marihuana", "marika", "marikita", "marikon", "mariquita", "maruja", "marujear", "marujeo",
			"masturbaba", "masturbabais", "masturbaban", "masturbabas", "masturbad", "masturban", "masturbarais",
			"masturbaran", "masturbare", "masturbaren", "masturbaron", "masturbase", "masturbaseis", "masturbasen",
			"masturbases", "masturbasteis", "masturben", "mayate", "meada", "meado", "mear", "mearse", "meo", "meon",
			"meona", "merca", "merdosa", "merdoso", "mezcal", "mico", "mierda", "mierdoza", "mierdozo", "minga",
			"monga", "mongo", "mongos", "montarse", "morfarla", "mota", "moy", "malifana", "maliwana", "manco", "manko",
			"marifana", "mariwana", "masturbation", "masutaabeeshon", "masutaabeshon", "masutabeeshon", "masutabeshon",
			"mekula", "mekulaban", "mekura", "mekuraban", "monmou", "maconha", "maconhada", "maconhadamente",
			"maconhadas", "maconhadinha", "maconhadinhas", "maconhadinho", "maconhadinhos", "maconhado", "maconhadona",
			"maconhadonas", "maconhador", "maconhadora", "maconhadoramente", "maconhadoras", "maconhadorazinha",
			"maconhadorazinhas", "maconhadores", "maconhadorezinhos", "maconhadorona", "maconhadoronas",
			"maconhadorzinho", "maconhados", "maconhai", "maconhais", "maconham", "maconhamento", "maconhamentos",
			"maconhamo", "maconhamos", "maconhando", "maconhante", "maconhantes", "maconhar", "maconhara", "maconharam",
			"maconharas", "maconhardes", "maconharei", "maconhareis", "maconharem", "maconharemo", "maconharemos",
			"maconhares", "maconharia", "maconhariam", "maconharias", "maconharmo", "maconharmos", "maconhas",
			"maconhasse", "maconhassem", "maconhasses", "maconhaste", "maconhastes", "maconhava", "maconhavam",
			"maconhavas", "maconhe", "maconhei", "maconheira", "maconheiras", "maconheiro", "maconheiros", "maconheis",
			"maconhem", "maconhemo", "maconhemos", "maconhes", "maconho", "maconhou", "masturbabilidade",
			"masturbabilidades", "masturbabilissimamente", "masturbada", "masturbadamente", "masturbadas",
			"masturbadela", "masturbadelas", "masturbadinha", "masturbadinhas", "masturbadinho", "masturbadinhos",
			"masturbado", "masturbadona", "masturbadonas", "masturbador", "masturbadora", "masturbadoramente",
			"masturbadoras", "masturbadorazinha", "masturbadorazinhas", "masturbadores", "masturbadorezinhos",
			"masturbadorona", "masturbadoronas", "masturbadorzinho", "masturbados", "masturbai", "masturbais",
			"masturbam", "masturbamento", "masturbamentos", "masturbamo", "masturbamos", "masturbando", "masturbante",
			"masturbantes", "masturbar", "masturbara", "masturbaram", "masturbaras", "masturbardes", "masturbarei",
			"masturbareis", "masturbarem", "masturbaremo", "masturbaremos", "masturbares", "masturbaria",
			"masturbariam", "masturbarias", "masturbarmo", "masturbarmos", "masturbas", "masturbasse", "masturbassem",
			"masturbasses", "masturbaste", "masturbastes", "masturbava", "masturbavam", "masturbavas",
			"masturbavelmente", "masturbe", "masturbei", "masturbeis", "masturbem", "masturbemo", "masturbemos",
			"masturbes", "masturbo", "masturbou", "mensalina", "merda", "meretriz", "mija", "mijada", "mijadamente",
			"mijadas", "mijadinha", "mijadinhas", "mijadinho", "mijadinhos", "mijado", "mijadona", "mijadonas",
			"mijador", "mijadora", "mijadoramente", "mijadoras", "mijadorazinha", "mijadorazinhas", "mijadores",
			"mijadorezinhos", "mijadorona", "mijadoronas", "mijadorzinho", "mijados", "mijai", "mijais", "mijam",
			"mijamento", "mijamentos", "mijamo", "mijamos", "mijando", "mijante", "mijantes", "mijar", "mijara",
			"mijaram", "mijaras", "mijardes", "mijarei", "mijareis", "mijarem", "mijaremo", "mijaremos", "mijares",
			"mijarete", "mijaretes", "mijaretinho", "mijaretinhos", "mijaria", "mijariam", "mijarias", "mijarmo",
			"mijarmos", "mijarrela", "mijarrelas", "mijas", "mijasse", "mijassem", "mijasses", "mijaste", "mijastes",
			"mijava", "mijavam", "mijavas", "mije", "mijei", "mijeis", "mijem", "mijemo", "mijemos", "mijes", "mijo",
			"mijona", "mijou", "mongol", "mongoloide", "matkojebca", "matkojebcach", "matkojebcami", "matkojebcom",
			"matkojebcy", "malafat", "makat", "mastirba", "masturba", "masturbasyon", "meni", "meme", "miker",
			"mikerim", "mikeriz", "mikerler", "mikersiniz", "mikiyor", "mikiyorlar", "mikiyoruz", "mikiyorsunuz",
			"mikiyorum", "mikici", "mikmek", "mikmik", "mahakam", "maho", "mampus", "mancik", "masokis", "masturbasi",
			"meki", "memek", "memeq", "memiauw", "memiaw", "mengentod", "mengentot", "mentel", "menthel", "meqi",
			"mesum", "miyabi", "modar", "modhar", "modhyar", "monyet", "mucikari", "muna", "munafik", "museks",
			"mutauw", "mutaw", "mandingo", "milf", "molca", "mongrel", "motherfucker"};

  /**
   * Entries starting with 'n', scanned fourteenth. The multi-word entry "nique ta mere" needs
   * exactly that three-word string with single spaces, while short entries such as "nig", "nip"
   * and "ntm" match only when the whole input is that short token.
   */
  private static String[] bannedWordList14
	= new String[] {"necro", "nig", "nipple", "nude", "nudie", "nudism", "nudities", "nudity", "nutsack",
			"nut sack", "necrophile", "necrophilie", "negres", "negresse", "negresses", "negrillon", "negrillons",
			"negros", "nene", "nenes", "niacoue", "niakwe", "nibard", "nibards", "nichon", "nichons", "niqua", "niquai",
			"niquaient", "niquais", "niquait", "niquames", "niquant", "niquas", "niquasse", "niquassent", "niquasses",
			"niquassiez", "niquat", "niquates", "nique", "nique ta mere", "niquee", "niquees", "niquent", "niquer",
			"niquera", "niquerai", "niquerais", "niquerait", "niqueras", "niquerent", "niquerez", "niqueriez",
			"niquerions", "niquerons", "niqueront", "niques", "niqueur", "niquez", "niquiez", "niquions", "niquons",
			"noune", "nounes", "ntm", "nudite", "naagnase", "nabelo", "nabeltrockner", "nachhilfeunterrichtnehmer",
			"nachmacher", "nachtjacke", "nackedei", "nackefitz", "nacktbader", "nacktfrosch", "nagelfeiler",
			"nagelkauer", "nagelsuzler", "nahkampfstachel", "napola", "nappel", "narrischer", "nasengebirge",
			"nasengeburt", "nasenhaarbinder", "nasenhaarzupfer", "nasenhans", "nasenhochzieher",
			"nasenklammernschwimmer", "nasenpflastersportler", "nasenrammel", "natomatratze", "naturkaviar",
			"natursekt", "neger", "neidhammel", "neinsager", "nekro", "nepper", "nerd", "nestbeschmutzer", "nichtsnutz",
			"nielpferd", "nigga", "nille", "nippel", "nippler", "nipplette", "nonnenfoz", "noob", "nsdap", "nudelauge",
			"nudelpudel", "nudelsieb", "nudist", "nudlhund", "nugget", "nullnummer", "nulpe", "nussbuckel",
			"nussgipfel", "nusskasten", "nussprinz", "nutellabein", "nutte", "nymfo", "nympho", "naziste", "nazisti",
			"necrofila", "necrofile", "necrofili", "necrofilo", "negra", "negre", "negri", "narco", "nazi",
			"necrofilia", "negrata", "negrera", "negrero", "nihonsekigun", "ninpinin", "nipponsekigun", "nazista",
			"nazistas", "nhanhar", "nojenta", "nojento", "nasra", "nasracie", "nasraj", "nasrajcie", "nasrajmy",
			"nasrali", "nasraliby", "nasram", "nasramy", "nasrana", "nasrane", "nasranego", "nasranej", "nasranemu",
			"nasrani", "nasrania", "nasranie", "nasraniem", "nasraniom", "nasraniu", "nasrano", "nasrany", "nasranych",
			"nasranym", "nasranymi", "nasrasz", "nasrawszy", "nieosrana", "nieosrane", "nieosrani", "nieosrany",
			"niesrania", "niesranie", "niesraniu", "nieusrana", "nieusrane", "nieusrani", "nieusrany", "nabirong",
			"najis", "nanah", "neken", "ngaceng", "ngamar", "ngangkang", "ngebaks", "ngehe", "ngelem", "ngempot",
			"ngengkong", "ngentiauw", "ngentiaw", "ngentod", "ngentot", "ngewe", "ngitul", "ngobat", "ngobel", "ngocok",
			"nipam", "nungging", "nyabun", "nyilit", "nyimeng", "nyingan", "naked", "nasian", "negro", "nigger",
			"niggette", "nigglet", "niglet", "nip", "nipples"};

  /**
   * Entries starting with 'o', scanned fifteenth. Four spellings of one phrase, "old one eye", "ol
   * one eye", "oloneeye" and "oldoneeye", show the pattern used across the lists. A clipped,
   * spaced or joined variant is caught only if it is written out as its own entry.
   */
  private static String[] bannedWordList15
	= new String[] {"oldoneeye", "old one eye", "ol one eye", "oloneeye", "oneeyedsnake",
			"one eyed snake", "orgiac", "orgiast", "orgiastic", "orgic", "orgies", "orgy", "orgasmique", "oberbazille",
			"oberbazillus", "oberdackel", "oberkakerlake", "oberlusche", "obermotz", "oberpfeife", "obstabwascher",
			"ofenreiniger", "ofensitzer", "ohrenkaktus", "ohrenputzer", "ohrenschmalzbeseitiger", "ohrfeigengesicht",
			"oimel", "olbel", "onan", "onnan", "onsel", "orgas", "ossi", "otz", "otze", "oze", "ozongeburt",
			"orgasmare", "orgasmi", "orgasmico", "orgasmo", "orge", "orgiastico", "orin", "orina", "orinare", "oblero",
			"ojete", "ojetuda", "ojetudo", "opio", "ortiva", "orto", "orullo", "ostia", "omanco", "omanko", "onanii",
			"oshi", "orgia", "orgias", "obesra", "obesracie", "obesraj", "obesrajmy", "obesrali", "obesram", "obesramy",
			"obesrana", "obesrane", "obesranej", "obesrani", "obesrania", "obesranie", "obesraniu", "obesrano",
			"obesrany", "obesranym", "obesrasz", "obsra", "obsracie", "obsraj", "obsrajcie", "obsrajmy", "obsrali",
			"obsraliby", "obsram", "obsramy", "obsrana", "obsrane", "obsranego", "obsranej", "obsranemu", "obsrani",
			"obsrania", "obsranie", "obsraniem", "obsraniom", "obsraniu", "obsrano", "obsrany", "obsranych", "obsranym",
			"obsranymi", "obsrasz", "obsrawszy", "obsrywa", "obsrywaj", "obsrywali", "obsrywam", "obsrywamy",
			"obsrywana", "obsrywane", "obsrywani", "obsrywano", "obsrywany", "obsrywasz", "ochujali", "odpierdol",
			"odpierdolcie", "odpierdoli", "odpierdolicie", "odpierdolili", "odpierdoliliby", "odpierdolimy",
			"odpierdolisz", "odpierdoliwszy", "odpierdolmy", "odpierdolono", "osra", "osracie", "osraj", "osrajcie",
			"osrajmy", "osrali", "osraliby", "osram", "osramy", "osrana", "osrane", "osranego", "osranej", "osranemu",
			"osrani", "osrania", "osraniach", "osraniami", "osranie", "osraniem", "osraniom", "osraniu", "osrano",
			"osrany", "osranych", "osranym", "osranymi", "osrasz", "osrawszy", "osrywa", "osrywacie", "osrywaj",
			"osrywajmy", "osrywali", "osrywam", "osrywamy", "osrywana", "osrywane", "osrywanej", "osrywani",
			"osrywania", "osrywanie", "osrywaniu", "osrywano", "osrywany", "osrywanym", "osrywasz", "oszcza",
			"oszczacie", "oszczaj", "oszczajmy", "oszczali", "oszczam", "oszczamy", "oszczana", "oszczane", "oszczanej",
			"oszczani", "oszczania", "oszczanie", "oszczaniu", "oszczano", "oszczany", "oszczanym", "oszczasz",
			"oglanci", "oglanciligi", "oglancilik", "oral", "orgazm", "orospu", "orospulugu", "orospuluk", "onani",
			"orgasme", "osama", "otong", "orgasm"};

  /**
   * Entries starting with 'p', scanned sixteenth. Dotted and undotted abbreviations are both
   * listed, such as "p.k.k." and "pkk", because isBanned does not strip punctuation. Input
   * "P.K.K." lowers to "p.k.k." and matches; "p.k.k" without the final dot equals neither entry
   * here.
   */
  private static String[] bannedWordList16
	= new String[] {"paleface", "pale face", "panface", "pan face", "pecker", "peckerwood",
			"pecker wood", "paedophile", "pedophilia", "paedophilia", "paedofile", "paedofilia", "paedo", "pee pee",
			"peepee", "pee", "penile", "pipelayer", "pipe layer", "polack", "polak", "poo", "poontang", "poon tang",
			"poon", "porchmonkey", "porch monkey", "porking", "porker", "pornography", "pornographic", "pubic",
			"puffer", "partousai", "partousais", "partousant", "partousas", "partousat", "partouse", "partousee",
			"partousees", "partousent", "partouser", "partouses", "partousez", "partousiez", "partousons", "partouzai",
			"partouzais", "partouzant", "partouzas", "partouzat", "partouze", "partouzee", "partouzees", "partouzent",
			"partouzer", "partouzes", "partouzez", "partouziez", "partouzons", "pd", "pedale", "pede", "pederaste",
			"pederastes", "pederastie", "pedes", "pedophile", "pedophilie", "penetration", "perverti", "petasse",
			"peteuse", "peteuses", "pine", "pines", "pipe", "pissa", "pissai", "pissaient", "pissais", "pissait",
			"pissames", "pissant", "pissas", "pissasse", "pissassent", "pissasses", "pissassiez", "pissates", "pisse",
			"pissee", "pissees", "pissement", "pissements", "pissent", "pisser", "pissera", "pisserai", "pisserais",
			"pisserait", "pisseras", "pisserent", "pisserez", "pisseriez", "pisserions", "pisserons", "pisseront",
			"pisses", "pisseur", "pisseurs", "pisseuse", "pisseuses", "pisseux", "pissez", "pissiez", "pissions",
			"pissons", "pissota", "pissotai", "pissotais", "pissotait", "pissotames", "pissotant", "pissotas",
			"pissotasse", "pissotat", "pissotates", "pissote", "pissotee", "pissotees", "pissotent", "pissoter",
			"pissotera", "pissoterai", "pissoteras", "pissoterez", "pissotes", "pissotez", "pissotiez", "pissotions",
			"pissotons", "pompinette", "pornos", "portos", "pouffe", "pouffiasse", "poufiasse", "poufiasses", "prepuce",
			"prepus", "prostituee", "prout", "pubien", "pubis", "puceau", "pucelle", "putain", "putains", "putasse",
			"putassier", "putassiere", "putassiers", "pute", "putes", "packesel", "pansen", "pansengesicht",
			"pansenkind", "pansenkopf", "pedo", "pennbruder", "penner", "pennerkind", "period", "pervers", "pestbeule",
			"petze", "petzer", "pfannkuchengesicht", "pfefferkopf", "pfeifendeckel", "pfeifenheini", "pferdeapfel",
			"pferdegesicht", "pfingstochse", "pflaumenaugust", "pflunze", "pfundshammel", "pfuscher", "philister",
			"phuck", "phucker", "pichler", "pickel", "piefke", "pienser", "piesepampel", "pikelgesicht", "pillendreher",
			"pillermann", "pilsfurtz", "pilsnacken", "pimmel", "pimper", "pimpf", "pinguingesicht", "pinkel", "pinkl",
			"pipi", "pippi", "piss", "pizzagesicht", "planschkuh", "plapperer", "plappermaul", "platzhirsch",
			"playboygucker", "plempe", "pokerface", "pommespanzer", "ponase", "popel", "poperze", "popl", "popp",
			"poser", "prahler", "prahlhans", "prallbirne", "prallkopf", "prantze", "prasselhirn", "praxistest",
			"pressgeburt", "prick", "prilente", "primitivling", "printgirlie", "prokto", "prolet", "proletenwitz",
			"proll", "promenadenmischung", "promillepapst", "propagandaminister", "prophylaxer", "prostitu",
			"protostomier", "provinzpenner", "provokateur", "pseudo", "pseudofratze", "pseudoleben", "pseudoprofi",
			"pseudopsychopat", "psycho", "psychoclown", "psychopat", "psychopath", "puddingkind", "pudelfriseur",
			"pudelknutscher", "puderquasti", "puff", "puller", "pullerkeks", "pullerkopf", "pullerschnute", "pumuckel",
			"punze", "punzen", "pup", "pusteblume", "pustnickel", "palle", "papa", "pappone", "passera", "passere",
			"patacca", "patacche", "patonza", "patonze", "pecorina", "pedofile", "pedofili", "pedofilo", "pedoporno",
			"peepshow", "picia", "picio", "pippa", "pippone", "pirla", "pisci", "piscia", "pisciare", "pissing",
			"pistolini", "pistolino", "pistolotti", "pistolotto", "pompe", "pompinaio", "pompinara", "pompinari",
			"pompinaro", "pompini", "pompino", "poppe", "porca", "porcamadonna", "porche", "porco", "porcocristo",
			"porcodio", "pornografia", "potta", "potte", "prepuzio", "pube", "puppe", "puttan", "puttana", "puttane",
			"paja", "pajea", "pajeaba", "pajeabais", "pajeaban", "pajeabas", "pajead", "pajeado", "pajeamos", "pajean",
			"pajeando", "pajear", "pajeara", "pajearais", "pajearan", "pajearas", "pajeare", "pajeareis", "pajearemos",
			"pajearen", "pajeares", "pajearon", "pajearse", "pajeaseis", "pajeasen", "pajeaste", "pajeasteis", "pajee",
			"pajeemos", "pajeen", "pajees", "pajeo", "pajera", "pajeras", "pajero", "pajeros", "pajillera",
			"pajilleras", "pajillero", "pajilleros", "pajiza", "pajizas", "pajizo", "pajizos", "panocha", "parida",
			"pederastia", "pedorra", "pedorrea", "pedorreaba", "pedorreabais", "pedorreaban", "pedorreabas",
			"pedorreado", "pedorreamos", "pedorrean", "pedorreando", "pedorrear", "pedorreara", "pedorrearais",
			"pedorrearan", "pedorrearas", "pedorreare", "pedorreareis", "pedorrearemos", "pedorrearen", "pedorreares",
			"pedorrearon", "pedorrearse", "pedorreas", "pedorrease", "pedorreaste", "pedorreasteis", "pedorree",
			"pedorreemos", "pedorreen", "pedorrees", "pedorreo", "pedorro", "pelotuda", "pelotudo", "pendeja",
			"pendejo", "pene", "pepa", "perica", "perico", "peta", "pete", "peteis", "petemos", "peten", "petera",
			"peteras", "petero", "peteros", "petes", "peyote", "picha", "pichi", "pija", "pijo", "pilila", "pinche",
			"pinga", "pingo", "piroba", "pirobo", "pito", "polla", "pollada", "poronga", "porrera", "porrero",
			"porretera", "porretero", "porro", "poto", "potorro", "poya", "prostituida", "prostituido", "prostituimos",
			"prostituiste", "prostituisteis", "prostituya", "prostituyamos", "prostituyan", "prostituyas", "prostituye",
			"prostituyen", "prostituyendo", "prostituyera", "prostituyerais", "prostituyeran", "prostituyeras",
			"prostituyere", "prostituyereis", "prostituyeren", "prostituyeres", "prostituyeron", "prostituyes",
			"prostituyo", "proxeneta", "putea", "puteaba", "puteabais", "puteaban", "puteabas", "putead", "puteada",
			"puteado", "puteamos", "putean", "puteando", "putear", "puteara", "putearais", "putearan", "putearas",
			"puteare", "puteareis", "putearemos", "putearen", "puteares", "putearon", "puteas", "putease", "puteaseis",
			"puteasen", "puteases", "puteaste", "puteasteis", "putee", "puteemos", "puteen", "putees", "puteo",
			"putera", "putero", "putiferio", "putita", "putito", "putona", "penisu", "pocopen", "pokopen", "poluno",
			"poruno", "pederasta", "pedofilia", "pedofilias", "peida", "peidada", "peidadamente", "peidadas",
			"peidadinha", "peidadinhas", "peidadinho", "peidadinhos", "peidado", "peidadona", "peidadonas", "peidador",
			"peidadora", "peidadoramente", "peidadoras", "peidadorazinha", "peidadorazinhas", "peidadores",
			"peidadorezinhos", "peidadorona", "peidadoronas", "peidadorzinho", "peidados", "peidai", "peidais",
			"peidam", "peidamento", "peidamentos", "peidamo", "peidamos", "peidando", "peidante", "peidantes", "peidar",
			"peidara", "peidaram", "peidaras", "peidardes", "peidarei", "peidareis", "peidarem", "peidaremo",
			"peidaremos", "peidares", "peidaria", "peidariam", "peidarias", "peidarmo", "peidarmos", "peidas",
			"peidasse", "peidassem", "peidasses", "peidaste", "peidastes", "peidava", "peidavam", "peidavas", "peide",
			"peidei", "peideira", "peideiras", "peideiro", "peideiros", "peideis", "peidem", "peidemo", "peidemos",
			"peides", "peido", "peidoca", "peidocas", "peidorra", "peidorrada", "peidorradas", "peidorrado",
			"peidorrados", "peidorrai", "peidorrais", "peidorram", "peidorramo", "peidorramos", "peidorrando",
			"peidorrar", "peidorrara", "peidorraram", "peidorraras", "peidorrardes", "peidorrarei", "peidorrareis",
			"peidorrarem", "peidorraremo", "peidorraremos", "peidorrares", "peidorraria", "peidorrariam",
			"peidorrarias", "peidorrarmo", "peidorrarmos", "peidorras", "peidorrasse", "peidorrassem", "peidorrasses",
			"peidorraste", "peidorrastes", "peidorrava", "peidorravam", "peidorravas", "peidorre", "peidorrei",
			"peidorreis", "peidorrem", "peidorremo", "peidorremos", "peidorres", "peidorro", "peidorrou", "peidos",
			"peidou", "peituda", "peitudas", "pentelha", "pentelhai", "pentelham", "pentelhar", "pentelhas", "pentelho",
			"pentelhos", "pentelhou", "pentelhuda", "pentelhudo", "periquita", "pica", "picas", "pilola", "piroca",
			"piroquinha", "pitoca", "porra", "porras", "prebostal", "prostitua", "prostituais", "prostituam",
			"prostituamos", "prostituas", "prostituem", "prostitui", "prostituibilidade", "prostituibilidades",
			"prostituibilissimamente", "prostituidamente", "prostituidinha", "prostituidinhas", "prostituidinho",
			"prostituidinhos", "prostituidona", "prostituidonas", "prostituidor", "prostituidora", "prostituidoramente",
			"prostituidoras", "prostituidorazinha", "prostituidorazinhas", "prostituidores", "prostituidorezinhos",
			"prostituidorona", "prostituidoronas", "prostituidorzinho", "prostituimento", "prostituimentos",
			"prostituindo", "prostituir", "prostituirdes", "prostituirei", "prostituireis", "prostituirem",
			"prostituiremos", "prostituirens", "prostituiria", "prostituiriam", "prostituirias", "prostituirmos",
			"prostituis", "prostituiu", "prostituivelmente", "prostituo", "prostituta", "prostitutas", "prostituto",
			"prostitutos", "punheta", "punhetando", "punhetar", "punhetas", "punhetei", "punheteira", "punheteiro",
			"punhetinha", "puta", "putaria", "putas", "puteiro", "puteiros", "puto", "putos", "picz", "picza",
			"piczach", "piczami", "piczce", "picze", "piczek", "piczka", "piczkach", "piczkami", "piczki", "piczko",
			"piczkom", "piczo", "piczom", "piczy", "pierdol", "pierdolcie", "pierdoleni", "pierdoli", "pierdolicie",
			"pierdolili", "pierdoliliby", "pierdolimy", "pierdolisz", "pierdolmy", "pierdolona", "pierdolone",
			"pierdolonego", "pierdolonej", "pierdolonemu", "pierdolony", "pierdolonych", "pierdolonym", "pierdolonymi",
			"pizd", "pizda", "pizdach", "pizdami", "pizdom", "pizdy", "pizdzie", "podesra", "podesraj", "podesrali",
			"podesram", "podesramy", "podesrana", "podesrane", "podesrani", "podesrano", "podesrany", "podesrasz",
			"podjeb", "podjebali", "podjebaliby", "podjebano", "podjebawszy", "podjebcie", "podjebie", "podjebiecie",
			"podjebiemy", "podjebiesz", "podjebmy", "podpierdala", "podpierdalacie", "podpierdalaj", "podpierdalajcie",
			"podpierdalajmy", "podpierdalali", "podpierdalaliby", "podpierdalam", "podpierdalamy", "podpierdalano",
			"podpierdalasz", "podpierdol", "podpierdolcie", "podpierdoli", "podpierdolicie", "podpierdolili",
			"podpierdoliliby", "podpierdolimy", "podpierdolisz", "podpierdoliwszy", "podpierdolmy", "podpierdolono",
			"podpierdolonoby", "pojeb", "pojeba", "pojebach", "pojebami", "pojebana", "pojebane", "pojebanego",
			"pojebanej", "pojebanemu", "pojebani", "pojebaniec", "pojebany", "pojebanych", "pojebanym", "pojebanymi",
			"pojebem", "pojebom", "pojebowi", "pojeby", "pokurwieni", "pokurwiona", "pokurwione", "pokurwionego",
			"pokurwionej", "pokurwionemu", "pokurwiony", "pokurwionych", "pokurwionym", "pokurwionymi", "popierdoleni",
			"popierdoli", "popierdolicie", "popierdolili", "popierdolimy", "popierdolisz", "popierdolona",
			"popierdolone", "popierdolonego", "popierdolonej", "popierdolonemu", "popierdolony", "popierdolonych",
			"popierdolonym", "popierdolonymi", "posra", "posracie", "posraj", "posrajcie", "posrajmy", "posrali",
			"posraliby", "posram", "posramy", "posrana", "posrane", "posranego", "posranej", "posranemu", "posrani",
			"posrania", "posranie", "posraniem", "posraniom", "posraniu", "posrano", "posrany", "posranych", "posranym",
			"posranymi", "posrasz", "posrawszy", "przejebana", "przejebane", "przejebanego", "przejebanej",
			"przejebanemu", "przejebany", "przejebanych", "przejebanym", "przejebanymi", "przepierdoli",
			"przepierdolicie", "przepierdolili", "przepierdoliliby", "przepierdolimy", "przepierdolisz",
			"przepierdolono", "przepierdolonoby", "przesra", "przesraj", "przesrali", "przesram", "przesramy",
			"przesrana", "przesrane", "przesrani", "przesrano", "przesrany", "przesrasz", "przyjeb", "przyjebie",
			"przyjebmy", "przypierdol", "przypierdolcie", "przypierdoli", "przypierdolicie", "przypierdolili",
			"przypierdoliliby", "przypierdolimy", "przypierdolisz", "przypierdoliwszy", "przypierdolmy",
			"przypierdolono", "przypierdolonoby", "przysra", "przysraj", "przysrali", "przysram", "przysramy",
			"przysrano", "przysrasz", "przysrywa", "pezevenk", "pezevengi", "pezevenkligi", "pezevenklik", "pic",
			"pici", "piti", "p.k.k.", "pkk", "pompa", "popo", "pust", "pustlugu", "pustluk", "pantad", "pantat",
			"pantek", "pasar kembang", "pecun", "pecundang", "pedofil", "pejuh", "pelacur", "peler", "pengecut",
			"pengentod", "pengentot", "penjahat kelamin", "penjilat", "pentil", "perawan", "perek", "pki", "psikopat",
			"psikopet", "psk", "puki", "putauw", "putaw", "paki", "penis", "porn", "porno", "pussy"};

  /**
   * Entries starting with 'q', scanned seventeenth. Because matching is exact and
   * case-insensitive, a common word placed here is blocked when it is the whole input. For
   * example, "Queue" lowers to "queue", equals an entry, and returns true.
   */
  private static String[] bannedWordList17
	= new String[] {"qaeda", "queef", "queer", "quequette", "quequettes", "queue", "quacksalber",
			"qualle", "quasimodo", "quassler", "quatscher", "quatschkopf", "querdenker", "querkopf", "querschwimmer",
			"querulant", "quickie", "quickies", "quenga"};

  /**
   * Entries starting with 'r', scanned eighteenth. Spaced and joined pairs such as "rag
   * head"/"raghead", "red skin"/"redskin" and "rim job"/"rimjob" cover both spellings. Any extra
   * character, including surrounding whitespace the caller did not trim, makes the input unequal
   * to its entry.
   */
  private static String[] bannedWordList18
	= new String[] {"raghead", "rag head", "raping", "rapist", "redindian", "red indian", "redskin",
			"red skin", "retard", "rimjob", "rim job", "ruby red bag", "rubyredbag", "racial", "racisme", "raciste",
			"ramoner", "raton", "rebeu", "rectal", "rectum", "reubeu", "rital", "ritale", "ritales", "ritals", "robert",
			"roberts", "rotoplot", "rotoplots", "roubignole", "roupette", "roupettes", "rouston", "roustons", "rabauke",
			"rabenaas", "radikalkannibale", "radischenvonuntenangucker", "raffke", "raffzahn", "rammel", "rammeloschi",
			"ramml", "rammler", "randalierotto", "randsteinbumbser", "ranzberg", "ranzbolzen", "ranzldanzl",
			"ranzratte", "rapper", "rasse", "rassenhygiene", "ratschkattel", "rattengeburt", "rattenkopf", "rattensohn",
			"raubkopierer", "raubritter", "raufbold", "reh", "rehkopp", "reich", "rektal", "rektum", "riesenross",
			"rindspimpel", "rindvieh", "rinnenbowler", "ritze", "rocker", "rohrkrepierer", "rollerfahrer", "roma",
			"rosete", "rosette", "rossballenklauber", "rossette", "rosty", "rotz", "rowdy", "ruben", "rubensfrau",
			"rumkugler", "rummeljule", "rummelpony", "rumpelkammer", "razziale", "razzismo", "razzista", "razziste",
			"razzisti", "recchione", "recchioni", "responsabile", "ricchione", "ricchioni", "rikkione", "rikkioni",
			"rincretinire", "rincretinita", "rincretinite", "rincretiniti", "rincretinito", "ritardata", "ritardate",
			"ritardati", "ritardato", "rompicoglioni", "rompipalle", "ramera", "reata", "retrasado", "riata",
			"rompecojones", "rompehuevos", "rompepelotas", "raibyo", "raibyou", "rape", "rengosekigun", "rengousekigun",
			"rezu", "rezubian", "ronpali", "ronpari", "rameira", "rapariga", "retardada", "retardado", "rola",
			"rozjebali", "rozjebaliby", "rozjebana", "rozjebane", "rozjebanego", "rozjebanej", "rozjebanemu",
			"rozjebani", "rozjebania", "rozjebanie", "rozjebaniem", "rozjebaniu", "rozjebano", "rozjebanoby",
			"rozjebany", "rozjebanych", "rozjebanym", "rozjebanymi", "rozjebawszy", "rozjebcie", "rozjebie",
			"rozjebiecie", "rozjebiesz", "rasis"};

  /**
   * Entries starting with 's', scanned nineteenth. The longest phrase entries here have four
   * words, "spank the monkey" and "sit on my face", each paired with a joined form. Three
   * spellings of one number phrase, "sixty nine", "sixtynine" and "sixnine", are listed separately
   * because no normalisation maps one to another.
   */
  private static String[] bannedWordList19
	= new String[] {"saladtosser", "salad tosser", "semite", "shat", "she male", "shitface", "shit face",
			"shithead", "shit head", "shitload", "shit load", "shyster", "sixty nine", "skank", "skin head", "slant",
			"slopehead", "slope head", "sodomise", "sodomising", "sodomite", "sodomize", "sodomizing", "sodomy",
			"spade", "spank the monkey", "spankthemonkey", "spearchucker", "spear chucker", "spic", "splooge", "spooge",
			"squaw", "suck", "sa race", "sac a merde", "sacs a merde", "sadique", "sadisme", "sadomasochisme", "salaud",
			"salaude", "salaudes", "salauds", "salepute", "salesputes", "saligaud", "saligaude", "saligaudes",
			"saligauds", "salop", "salopa", "salopai", "salopaient", "salopais", "salopait", "salopames", "salopant",
			"salopard", "salopards", "salopas", "salopasse", "salopasses", "salopat", "salopates", "salope", "salopee",
			"salopees", "salopent", "saloper", "salopera", "saloperai", "saloperais", "saloperait", "saloperas",
			"saloperent", "saloperez", "saloperie", "saloperies", "saloperiez", "saloperons", "saloperont", "salopes",
			"salopez", "salopiaud", "salopiauds", "salopiez", "salopions", "salopiot", "salopiots", "salopons",
			"salops", "samerelapute", "saoulard", "saoulon", "saphique", "sapho", "saracemaudite", "scato", "schmoutz",
			"scrotum", "sein", "semence", "sexe", "sexmachine", "sexualite", "sexuel", "sodomi", "sperme", "spermicide",
			"sphincter", "sucette", "suceuse", "suceuses", "sabbelbacke", "sabberer", "sabberknilch", "sack", "sadi",
			"sadofratze", "sadomaso", "saftkeks", "saftkissen", "saftkopf", "saftpresse", "saftschubse", "safttrinker",
			"saisonkennzeichenfahrer", "saitenzupfer", "salamigurke", "salamiinscheibchenschneider", "salatwachtel",
			"salbader", "salmonelle", "salong", "salzkartoffel", "same", "sandhase", "sanftlauscher", "saprophyt",
			"satan", "satanist", "satansbraten", "sau", "sauf", "scandiskdurchlauflasser", "schabracke",
			"schachbrettumwerfer", "schafsegel", "schafskopf", "scham", "schand", "scharfrichter", "scharlartan",
			"schaskopf", "schastrommel", "schattenduscher", "schaumbazen", "scheide", "scheinheiliger", "scheipi",
			"scheisligkeit", "scheiss", "scherge", "scherzbold", "scherzkeks", "schesen", "scheuslichkeit",
			"schickimicki", "schickse", "schiefgeburt", "schiefmaul", "schiffer", "schiffschaukelbremser",
			"schiffschaukelschubser", "schimmeldackel", "schimmelhirnbastard", "schimmler", "schimpfer",
			"schimpfworterfinder", "schinder", "schinkenschwartenabschneider", "schinkenspicker", "schirdewahn",
			"schiss", "schlabauka", "schlabberbacke", "schlabberschenkel", "schlacht", "schlachter", "schlaff",
			"schlammspringer", "schlampe", "schlappi", "schlappnudel", "schlauberger", "schlaubi", "schlaukopf",
			"schlawiener", "schlawiner", "schleim", "schlibradoni", "schlickrutscher", "schliesmuskelrausoperirer",
			"schlitz", "schludrian", "schluffi", "schlumpfkopf", "schlupp", "schluri", "schmachthaken", "schmalzbacke",
			"schmalzbrot", "schmalzfliege", "schmalzlocke", "schmand", "schmandbollen", "schmandkopf", "schmandmann",
			"schmandtulpe", "schmarrer", "schmarrkopf", "schmierer", "schmierfink", "schmierlappen", "schmiervogel",
			"schmobb", "schmock", "schmollmops", "schmonk", "schmuckerl", "schmukopf", "schmutte", "schmutzbrust",
			"schmutzfink", "schnaakenhals", "schnabeltasse", "schnabeltassentrinker", "schnackler", "schnalle",
			"schnapphahn", "schnapsdrossel", "schnapsnase", "schnarcher", "schnarchnase", "schnarchzapfen",
			"schnattchen", "schnaworkel", "schneckenohr", "schneekettenaufzieher", "schneemogul", "schnepfe",
			"schnoddermann", "schnoogie", "schnorrer", "schnottermann", "schnotti", "schnuddelkuh", "schnulli",
			"schoasgesicht", "schoggi", "schoggikopf", "schokodiggler", "schoof", "schorscher", "schrabnelle",
			"schraubdeckelweintrinker", "schreihals", "schrempfkopf", "schrittschwitzer", "schrottkind", "schrulle",
			"schrumpfgermane", "schrumpfhirn", "schrumpfkopf", "schubraupe", "schuft", "schuhkopf", "schuppenharzer",
			"schurke", "schussel", "schwabbelbacke", "schwabbelviech", "schwachkopf", "schwachmat",
			"schwachmatentrainer", "schwachsalzer", "schwachsinniger", "schwachstromelektriker", "schwammkopf",
			"schwanz", "schwartenwilli", "schwefelkuh", "schwein", "schweisstropfen", "schwengel", "schwindlicher",
			"schwuch", "schwuffi", "schwul", "screw", "sechsmaschine", "seegurke", "seemannsbraut", "seifeaufheber",
			"seifensieder", "sekierer", "selbstabholer", "selbsthandbefummler", "semmelgeist", "semmelgesicht",
			"senfbacke", "senfglas", "senftkopf", "servolenker", "seucheherd", "seuchenschleuder", "seuchenvogel",
			"seuchenwanne", "shice", "siech", "siff", "siggibienchen", "sillkopf", "sittenstrolch", "sitzfasching",
			"skeletor", "skistiefelheckeinsteiger", "sklav", "slit", "smegma", "soachbridschn", "soacher",
			"soachkachel", "sockenfalter", "sockenstopfer", "sofahocker", "softy", "sonnenfinsternisangsthaber",
			"sozialparasit", "sozialschnorrer", "spack", "spaisd", "spaken", "spakenkind", "spakspaten", "spalt",
			"spammer", "spanner", "spardose", "spargeltarzan", "sparpackung", "sparten", "spasst", "spast", "spaten",
			"spatenkind", "spatzenhirn", "speckbaron", "speckbirne", "specki", "speckmade", "specknacken", "speckwanne",
			"spinatwachtel", "spinner", "spitzbube", "spongo", "sposen", "spratzi", "spreiz", "spreize", "spritz",
			"spucknapf", "spunk", "sputtelkopf", "stadtkind", "stadtmatratze", "standheizer", "staumelder",
			"stauumfahrer", "stecher", "steckdosenface", "steckerwackler", "stehparty", "stelzbock", "stenz",
			"stierhammel", "stiernacken", "stink", "stirnknifte", "stockfisch", "stoffel", "stoffwechselendprodukt",
			"stokel", "stopf", "stranddieb", "strauchdieb", "streber", "streithammel", "streithansel", "streuner",
			"stricher", "strichjunge", "strohkopf", "strongo", "strull", "strunz", "stuffel", "stuhlgang", "sturer",
			"sturkopf", "sturzgeburt", "stute", "sucker", "suffkopf", "sumpfdackel", "sumpfgnom", "sumpfhuhn",
			"sumpfkuh", "sumpfmonster", "sumpfnatter", "sumpfnudel", "sumpfschnepfe", "sumpfschrat", "supentrulli",
			"superglupfer", "superlusche", "swinger", "sadomasochismo", "sborr", "sborra", "sborrare", "sborrata",
			"sborrate", "sburr", "sburrare", "schittura", "scop", "scopare", "scopata", "scopate", "scopati",
			"scoregge", "scoreggia", "scoreggiare", "scorregge", "scorreggi", "scorreggia", "scorreggiare", "scul",
			"sculacciare", "sculacciata", "sculacciate", "sculacciato", "sega", "servizioclienti", "sessi", "sesso",
			"sessoanale", "sessodigruppo", "sexy", "sfigato", "sfintere", "sgualdrina", "sgualdrine", "sistema",
			"slingu", "slinguare", "slinguata", "smerd", "smerdare", "soccia", "socmel", "sodomia", "sodomiti",
			"sodomizz", "sodomizzare", "sodomizzata", "sodomizzate", "sodomizzati", "sodomizzato", "spaccapalle",
			"spermicida", "stronza", "stronzata", "stronze", "stronzetta", "stronzette", "stronzetti", "stronzetto",
			"stronzi", "stronzo", "stupr", "stuprare", "stupratore", "stupro", "succhi", "succhiacazzi", "succhiamelo",
			"succhiami", "succhiatore", "svastic", "svergin", "sverginare", "sarasa", "sativa", "sativas", "singa",
			"singaba", "singabais", "singaban", "singabas", "singado", "singamos", "singan", "singando", "singar",
			"singara", "singarais", "singaran", "singaras", "singare", "singareis", "singaremos", "singaren",
			"singares", "singaron", "singas", "singaste", "singasteis", "singo", "singue", "singuemos", "singuen",
			"singues", "skinhead", "sodomita", "sodomizar", "soplapollas", "sorete", "sorullo", "speed", "subnormal",
			"sudaca", "sudaka", "sangokujin", "seieki", "seihaku", "seihakusha", "seishinijo", "seishinijou", "sekigun",
			"semushi", "shikijokyo", "shikijokyou", "shikijoukyo", "shikijoukyou", "shikimou", "shikkusunain", "shofu",
			"shohu", "shokubutsuningen", "shokubutuningen", "shoufu", "shouhu", "shounipoluno", "shouniporuno",
			"sixnine", "sm", "safada", "safadagem", "safadas", "safado", "safadona", "safadonas", "safador", "safadora",
			"safadoras", "safadores", "safados", "sapata", "sexo", "siririca", "siriricai", "siriricam", "siriricar",
			"siriricas", "suruba", "surubada", "surubadas", "surubas", "skurwiel", "skurwiela", "skurwielach",
			"skurwielami", "skurwiele", "skurwielem", "skurwieli", "skurwielom", "skurwielowi", "skurwielu",
			"skurwysyn", "skurwysyna", "skurwysynach", "skurwysynami", "skurwysynem", "skurwysynie", "skurwysynom",
			"skurwysynowi", "skurwysynu", "spierdala", "spierdalacie", "spierdalaj", "spierdalajcie", "spierdalajmy",
			"spierdalamy", "spierdalasz", "spierdol", "spierdolcie", "spierdoli", "spierdolicie", "spierdolili",
			"spierdolimy", "spierdolisz", "spierdolmy", "spierdolono", "sra", "srace", "sracie", "sracz", "sracza",
			"sraczach", "sraczami", "sraczce", "sracze", "sraczek", "sraczem", "sraczka", "sraczkach", "sraczkami",
			"sraczki", "sraczko", "sraczkom", "sraczom", "sraczowa", "sraczowe", "sraczowej", "sraczowi", "sraczowy",
			"sraczowym", "sraczu", "sraczy", "sraczyk", "sraczyka", "sraczyki", "sraczykom", "sraczyku", "sraj",
			"srajcie", "srajd", "srajda", "srajdach", "srajdami", "srajdek", "srajdka", "srajdkach", "srajdkami",
			"srajdki", "srajdkiem", "srajdkom", "srajdkowi", "srajdku", "srajdo", "srajdom", "srajdy", "srajdzie",
			"srajmy", "srak", "sraka", "srakach", "srakami", "sraki", "srako", "srakom", "srali", "sraliby", "sraluch",
			"sralucha", "sraluchem", "sraluchom", "sraluchu", "sraluchy", "sram", "sramy", "srania", "sraniach",
			"sraniami", "sranie", "sraniem", "sraniom", "sraniu", "srano", "srasz", "sakso", "saksafoncu", "sapik",
			"sehvet", "sevici", "sevisme", "sik", "sok", "surtuk", "sebelek", "sifrinti", "sillik", "sableng", "salome",
			"sange", "sarkem", "seks", "sekwilda", "semok", "sempak", "sepong", "silit", "singkek", "sipilis", "sipit",
			"sodom", "sompret", "sperma", "striptis", "sundal", "semen", "sex", "sexual", "shemale", "shit",
			"sit on my face", "sitonmyface", "sixtynine", "slag", "slut", "sperm", "ssibal", "ssipal"};

  /**
   * Entries starting with 't', scanned twentieth. Phrase entries such as "trou de balle" and
   * "tarte au poil" sit beside joined or single-word forms, and "totale krieg" and "totaler krieg"
   * are listed as two entries because one differs from the other by a letter and equality needs
   * every character to agree.
   */
  private static String[] bannedWordList20
	= new String[] {"tar baby", "tarbaby", "teabag", "tea bag", "terrorist", "testes", "testicles",
			"tit", "titties", "titty", "tonto", "towelhead", "towel head", "tranny", "trousersnake", "trouser snake",
			"turd", "tweek", "tafiole", "taliban", "tantouse", "tantouses", "tantouze", "tantouzes", "tapette", "tapin",
			"tarlouze", "tarte au poil", "tartes aux poils", "tassepe", "terroriste", "testicule", "teub", "transexuel",
			"transsexuel", "travelo", "travelos", "tricard", "trique", "trou de balle", "troudeballe", "trouduc",
			"trouducul", "troufignon", "turluta", "turlutai", "turlutais", "turlutait", "turlutames", "turlutant",
			"turlutas", "turlutasse", "turlutat", "turlutates", "turlute", "turlutee", "turlutees", "turlutent",
			"turluter", "turlutera", "turluterai", "turluteras", "turluterez", "turlutez", "turlutiez", "turlutions",
			"turlutons", "tampon", "tanga", "tattergreis", "tatzelwurm", "titt", "toilet", "toller", "tollpatsch",
			"tomatenfritz", "topfgucker", "torfkopf", "torfnase", "tortenbaby", "tortenboxer", "torzuzieher",
			"totalausfall", "totale krieg", "totaler krieg", "totalspinner", "traktorfahrer", "trampel", "trampeltier",
			"trankonditor", "transe", "transuse", "tratschmaul", "tratschtante", "treib", "trethuhn", "tretmiene",
			"triefel", "triele", "trietschler", "trinker", "trinkerlein", "tripperclown", "troch", "trollo",
			"trommelhorst", "trop", "trottel", "trottellumme", "tschutsch", "tucke", "tuller", "tulpenknicker", "tumor",
			"tunte", "tuss", "terrona", "terrone", "terroni", "testadicazzo", "testadiminchia", "testicol", "testicoli",
			"testicolo", "tetta", "tette", "tettine", "tettone", "topa", "tope", "transessuale", "transessuali",
			"troia", "troie", "troiona", "troione", "tromb", "trombare", "trombata", "trombate", "trombati", "trombato",
			"tanate", "tarada", "tarado", "tazo", "tereso", "terrorista", "teta", "tetona", "tirapedos", "tocacojones",
			"tocahuevos", "toke", "tomona", "tontodelculo", "tontolava", "tortillera", "tragaleche", "tragapollas",
			"tragasables", "tranca", "trincarse", "tripi", "trola", "taima", "tinba", "tokushubulaku", "tokushuburaku",
			"tosatsu", "tosatsujo", "tosatsujou", "tosatsunin", "tosatu", "tosatujo", "tosatujou", "tosatunin",
			"tsunbo", "tsunbosajiki", "tunbo", "tunbosajiki", "tmd", "tolete", "toletes", "tonda", "traveco",
			"travestis", "trepa", "trepada", "trepadamente", "trepadas", "trepadinha", "trepadinhas", "trepadinho",
			"trepadinhos", "trepado", "trepadona", "trepadonas", "trepador", "trepadora", "trepadoramente",
			"trepadoras", "trepadorazinha", "trepadorazinhas", "trepadores", "trepadorezinhos", "trepadorona",
			"trepadoronas", "trepadorzinho", "trepados", "trepai", "trepais", "trepam", "trepamento", "trepamentos",
			"trepamo", "trepamos", "trepando", "trepante", "trepantes", "trepar", "trepara", "treparam", "treparas",
			"trepardes", "treparei", "trepareis", "treparem", "treparemo", "treparemos", "trepares", "treparia",
			"trepariam", "treparias", "treparmo", "treparmos", "trepas", "trepasse", "trepassem", "trepasses",
			"trepaste", "trepastes", "trepava", "trepavam", "trepavas", "trepe", "trepei", "trepeis", "trepem",
			"trepemo", "trepemos", "trepes", "trepo", "trepou", "taciz", "tasag", "tassag", "tasak", "tassak",
			"tecavuz", "telekiz", "terbiyesiz", "tokmak", "tokus", "tokusma", "tokusmak", "tokusuyor", "tokusuyorlar",
			"tokusuyorsun", "tokusuyorsunuz", "tokusuyorum", "tokusuyoruz", "tombalaci", "torbaci", "travesti", "tai",
			"tempik", "teroris", "tetek", "tiko", "titit", "tobrut", "tocil", "tod", "toge", "toked", "toket", "tolol",
			"torpedo", "totong", "tusbol", "tits", "twat"};

  /**
   * Entries starting with 'u', scanned twenty-first. After this array isBanned moves to
   * bannedWordList23, not bannedWordList22, because the array of 'v' entries is scanned last. The
   * pair "uncle tom"/"uncletom" covers both spellings.
   */
  private static String[] bannedWordList21
	= new String[] {"uncle tom", "urine", "uferschnepfe", "uixbeutel", "umpelkante", "ungustl",
			"unkrautzupfer", "unmann", "unrumpf", "unsympath", "untenlieger", "unterhose", "unterleibsdonut",
			"unterleibsgesicht", "unterleibskuchen", "untermensch", "untertier", "untoter", "urmel", "urmundtier",
			"urvieh", "urin", "urina", "urinare", "urinato", "usra", "usracie", "usraj", "usrajcie", "usrajmy",
			"usrali", "usraliby", "usram", "usramy", "usrana", "usrane", "usranego", "usranej", "usranemu", "usrani",
			"usrania", "usraniach", "usraniami", "usranie", "usraniem", "usraniom", "usraniu", "usrano", "usrany",
			"usranych", "usranym", "usranymi", "usrasz", "usrawszy", "udinpetot", "unclefucker", "uncletom"};

  /**
   * Entries starting with 'v', scanned last, after bannedWordList26. The position changes only how
   * many comparisons run before a match, never the answer. For example, "Viagra" lowers to
   * "viagra", is compared against every entry of the other twenty-five arrays, and is finally
   * found here, so isBanned returns true from its last loop.
   */
  private static String[] bannedWordList22
	= new String[] {"vag", "verge", "vibro", "vierge", "viol", "virginite", "vacuumvisage", "vagin",
			"vandale", "vatisager", "vereinsmatratze", "vergewalt", "vibrator", "viech", "viehdieb", "vierauge",
			"volksgenosse", "volkstrottel", "vollbrot", "volleugen", "vollfatzge", "vollhuf", "vollkoffer",
			"vollnappel", "vollpenner", "vollpfosten", "vollpfostenkatheter", "vollschwachmat", "vollspaten",
			"vollsprallo", "volltanker", "volltrottel", "vollvase", "vorbeuger", "vorhaut", "vorstadtcasanova", "votz",
			"vacca", "vacche", "vaffanculo", "vaginale", "vagine", "vainculo", "verghe", "vergine", "vergini",
			"vibratore", "vibratori", "voyerismo", "voyeur", "vulve", "verga", "vinola", "viola", "violaba",
			"violabais", "violaban", "violabas", "violaciones", "violad", "violada", "violado", "violador", "violadora",
			"violadoras", "violadores", "violamos", "violan", "violando", "violar", "violara", "violarais", "violaran",
			"violaras", "violare", "violareis", "violaremos", "violaren", "violares", "violaron", "violas", "violaste",
			"violasteis", "viole", "violemos", "violen", "violes", "violo", "vadia", "vadias", "vadio", "vadios",
			"vagabunda", "vagabundo", "viadinho", "viado", "viados", "vajina", "viyagra", "vurusmak", "vurusuyor",
			"vurusuyorlar", "vurusuyorsun", "vurusuyorsunuz", "vurusuyorum", "vurusuyoruz", "vurvur", "viagra", "vivid",
			"vagina", "vietcoon", "vulva"};

  /**
   * Entries starting with 'w', scanned twenty-second, directly after the 'u' array. Pairs such as
   * "wet back"/"wetback", "whip it out"/"whipitout" and "white swallow"/"whiteswallow" keep spaced
   * and joined spellings apart, since whitespace is neither removed nor collapsed.
   */
  private static String[] bannedWordList23
	= new String[] {"wank", "wet back", "wetback", "whackoff", "whack off", "whigger", "whiggie",
			"whip it out", "whipitout", "white swallow", "whitey", "wifebeater", "wife beater", "wigger", "wigglet",
			"wiglet", "wop", "wuss", "waachbirn", "wabbelbacke", "wabbelpanzer", "wabbelschwabbel", "wabbler",
			"wahnsinnsbalken", "waldapotheker", "waldesel", "waldfee", "waldheini", "waldschnepfe", "waldschrat",
			"wanderkasper", "wandervakuum", "wanderziege", "wanzenkopf", "warmduscher", "warz", "waschel", "waschweib",
			"wasserkopf", "wassertrinker", "wechselbalg", "weichei", "weichling", "weinpanscher", "wendehals",
			"wetterhexe", "weusler", "wicher", "wichkind", "wichpfosten", "wichs", "wicht", "wichtigtuer", "wimmerl",
			"windmacher", "winkeladvokat", "winselbritschn", "wirrkopf", "witzfigur", "witzknoten", "wix", "wombatz",
			"worcoholic", "wubba", "wucherer", "wuchtbrumme", "wucki", "wulscht", "wunschkind", "wunschtroll",
			"wurmkopf", "wurst", "wurzelgnom", "wurzelsepp", "wuschel", "wuschkind", "wagina", "wjebali", "wjebaliby",
			"wjebano", "wjebawszy", "wjebie", "wjebiecie", "wjebiemy", "wjebiesz", "wkurwi", "wkurwia", "wkurwiacie",
			"wkurwiaj", "wkurwiajcie", "wkurwiajmy", "wkurwiali", "wkurwialiby", "wkurwiam", "wkurwiamy", "wkurwiano",
			"wkurwianoby", "wkurwiasz", "wkurwicie", "wkurwili", "wkurwiliby", "wkurwimy", "wkurwiono", "wkurwisz",
			"wyjebali", "wyjebano", "wyjebcie", "wyjebie", "wyjebiecie", "wyjebiemy", "wyjebiesz", "wyjebmy",
			"wypierdala", "wypierdalacie", "wypierdalaj", "wypierdalajcie", "wypierdalajmy", "wypierdalali",
			"wypierdalam", "wypierdalamy", "wypierdalano", "wypierdalasz", "wypierdol", "wypierdolcie", "wypierdoli",
			"wypierdolicie", "wypierdolili", "wypierdoliliby", "wypierdolimy", "wypierdolisz", "wypierdoliwszy",
			"wypierdolmy", "wypierdolono", "wysra", "wysracie", "wysraj", "wysrajcie", "wysrajmy", "wysrali",
			"wysraliby", "wysram", "wysramy", "wysrana", "wysrane", "wysranego", "wysranej", "wysranemu", "wysrani",
			"wysrania", "wysranie", "wysraniem", "wysraniom", "wysraniu", "wysrano", "wysrany", "wysranych", "wysranym",
			"wysranymi", "wysrasz", "wysrawszy", "wawok", "wawuk", "wawus", "wedhus", "wedus", "whiteswallow", "whore"};

  /**
   * Entries starting with 'x', scanned twenty-third. The five forms "x.e.p", "x.e.p.", "xe.p",
   * "xep" and "xep." show that each placement of dots is a distinct string to the exact
   * comparison. Input "XEP." lowers to "xep." and matches only the entry with the trailing dot.
   */
  private static String[] bannedWordList24
	= new String[] {"xantippe", "xylakant", "xylakantensympathisant", "x.e.p", "x.e.p.", "x.y.j",
			"x.y.j.", "xe.p", "xep", "xep.", "xyj", "xyu", "xana", "xavasca", "xereca", "xerecas", "xixi", "xixis",
			"xota", "xotas", "xoxota", "xoxotas", "xn", "xx", "xxx"};

  /**
   * Entries starting with 'y', scanned twenty-fourth. No entry here contains a space, so a match
   * in this array comes from single-token input. Short common strings such as "yet" are included,
   * so the input "Yet" lowers to "yet" and returns true.
   */
  private static String[] bannedWordList25
	= new String[] {"yid", "youpin", "youpine", "youpines", "youpins", "yamchu", "ykik", "yufka",
			"yufkaesser", "yesca", "yabunilami", "yabunirami", "yaliman", "yariman", "yindi", "yinshui", "yala",
			"yarag", "yarak", "yarrag", "yarrah", "yarrak", "yed", "yet", "yadong"};

  /**
   * Entries starting with 'z', scanned twenty-fifth, just before the 'v' array. Singular and
   * plural forms are separate entries, such as "zboub"/"zboubs" and "zob"/"zobs", because the
   * comparison does not strip a trailing "s".
   */
  private static String[] bannedWordList26
	= new String[] {"zboub", "zboubs", "zgeg", "zgegs", "zigounette", "zizi", "zob", "zobs", "zoophile",
			"zoophilie", "zahnflitze", "zanderfilet", "zangengeburt", "zappelphillip", "zarter", "zausel", "zechengorn",
			"zechenkas", "zechpreller", "zecke", "zeckenzieher", "zegonventil", "zehennagel", "zeltfeger", "zeltheizer",
			"zentralheizungspfadfinder", "zicke", "zickenbock", "zickenmonster", "ziege", "ziegelstein", "ziegenbart",
			"ziegenbock", "ziegenjunge", "ziegenmasseur", "ziegenschliefe", "ziepfelzeiger", "zigeuner", "zimperliese",
			"zimtzicke", "zinkenhammel", "zipfel", "zipfelgesicht", "zipfelhuber", "zipfelklatscher", "zipfelknecht",
			"zipfelschwinger", "zipfelspieler", "zipfelzieher", "zipfigesicht", "zippe", "zipperface", "zitteraal",
			"zitterling", "zitzenpitscher", "zombie", "zuagroaster", "zuerstkommer", "zungenakrobat",
			"zungenkussverweigerer", "zupfhenne", "zuppe", "zwack", "zweitligist", "zweizeller", "zwerg",
			"zwiebackesser", "zwiebackfrese", "zwiebelhirsch", "zwiebelkopf", "zwiederwurzen", "zwischendeckpassagier",
			"zyste", "zoccola", "zoccole", "zoofila", "zoofilo", "zoofilia", "zorra", "zorrad", "zorrando", "zorrara",
			"zorrarais", "zorraran", "zorraras", "zorras", "zorrase", "zorraseis", "zorrasen", "zorrea", "zorreaba",
			"zorreabais", "zorreaban", "zorreabas", "zorreamos", "zorrean", "zorrear", "zorreare", "zorreareis",
			"zorrearemos", "zorrearen", "zorreares", "zorrearon", "zorreas", "zorreaste", "zorreasteis", "zorree",
			"zorreemos", "zorreen", "zorrees", "zorreo", "zorrita", "zorrona", "zurullo", "zaamen", "zamen", "zona",
			"zajeb", "zajebali", "zajebaliby", "zajebana", "zajebane", "zajebanej", "zajebani", "zajebania",
			"zajebanie", "zajebaniu", "zajebano", "zajebany", "zajebanym", "zajebawszy", "zajebcie", "zajebie",
			"zajebiecie", "zajebiemy", "zajebiesz", "zajebista", "zajebiste", "zajebisty", "zajebmy", "zakurwi",
			"zakurwicie", "zakurwili", "zakurwiliby", "zakurwimy", "zakurwiono", "zakurwisz", "zakurwiwszy",
			"zapierdala", "zapierdalacie", "zapierdalaj", "zapierdalajcie", "zapierdalajmy", "zapierdalali",
			"zapierdalaliby", "zapierdalam", "zapierdalamy", "zapierdalano", "zapierdalasz", "zapierdolcie",
			"zapierdoli", "zapierdolicie", "zapierdolili", "zapierdoliliby", "zapierdolimy", "zapierdolisz",
			"zapierdolono", "zapierdolonoby", "zasra", "zasracie", "zasraj", "zasrajcie", "zasrajmy", "zasrali",
			"zasraliby", "zasram", "zasramy", "zasrana", "zasrane", "zasranego", "zasranej", "zasranemu", "zasrani",
			"zasrania", "zasranie", "zasraniec", "zasraniem", "zasraniom", "zasraniu", "zasrano", "zasrany",
			"zasranych", "zasranym", "zasranymi", "zasrasz", "zasrawszy", "zasrebrz", "zasrebrzy", "zasrywa",
			"zasrywaj", "zasrywali", "zasrywam", "zasrywamy", "zasrywana", "zasrywane", "zasrywani", "zasrywano",
			"zasrywany", "zasrywasz", "zesra", "zesracie", "zesraj", "zesrajcie", "zesrajmy", "zesrali", "zesraliby",
			"zesram", "zesramy", "zesrania", "zesranie", "zesraniem", "zesraniom", "zesraniu", "zesrano", "zesrasz",
			"zesrawszy", "zesrywa", "zesrywaj", "zesrywali", "zesrywam", "zesrywamy", "zesrywano", "zesrywasz",
			"zirtapoz", "ziker", "zikerim", "zikeriz", "zikerler", "zikiyor", "zikiyorlar", "zikiyorum", "zikiyoruz",
			"zikiyorsunuz", "zikmek", "zokar", "zokarim", "zokariz", "zokarlar", "zokmak", "zokuyor", "zokuyorsunuz",
			"zokuyoruz", "zonta"};


	// True when the whole word, ignoring case, equals an entry of any list.
	public static boolean isBanned(String word)
	{
		// Starts false and is only set to true immediately before a return. Reaching the final
		// return therefore means all twenty-six arrays were scanned without an equal entry.
		boolean results = false;
		// The input is lowered once, with Locale.ROOT, so the result does not depend on the
		// device's default locale. Under Turkish rules "BITCH" would lower to a dotless-i form and
		// miss the entry "bitch"; ROOT gives "bitch". A null word throws NullPointerException here
		// before any array is read. Whitespace is not trimmed, so " crap" stays " crap" and does
		// not equal "crap".
		String lowercase = word.toLowerCase(Locale.ROOT);

		// Each loop walks one array from index 0 to its end. Total work per call is proportional
		// to the combined length of all arrays scanned before a match, or of all arrays when
		// nothing matches. Two-letter entries such as "am" near the start of this array mean the
		// input "Am" returns true within the first few comparisons.
		for (int i = 0; i < bannedWordList1.length; i++)
		{
			// Each entry is lowered again at comparison time, so a stored entry with capitals
			// would still equal lowercase input; for the lowercase entries shown this leaves them
			// unchanged. String.equals needs the same length and the same characters in order.
			// "Asshole!" lowers to "asshole!" and fails against "asshole" because of the trailing
			// "!", while "ASS HOLE" lowers to "ass hole" and matches.
			if(lowercase.equals(bannedWordList1[i].toLowerCase()))
			{
				// The first equal entry ends the call. Later arrays are never scanned, and a
				// string that appears in more than one array gives the same single true.
				results = true;
				return results;
			}
		}
		// Runs only after every entry of bannedWordList1 failed. For example, "BOOB" lowers to
		// "boob", misses all 'a' entries, and equals an entry here, returning true from this loop.
		for (int i = 0; i < bannedWordList2.length; i++)
		{
			if(lowercase.equals(bannedWordList2[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Third array. "Crap" lowers to "crap" and is found here. "Crappy" is a longer string and
		// is not equal to "crap", so it passes this entry and is caught only if an equal entry
		// exists elsewhere.
		for (int i = 0; i < bannedWordList3.length; i++)
		{
			if(lowercase.equals(bannedWordList3[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Fourth array. A spaced phrase such as "Dick Head" lowers to "dick head" and equals the
		// spaced entry. The joined input "dickhead" equals the separate joined entry in the same
		// array.
		for (int i = 0; i < bannedWordList4.length; i++)
		{
			if(lowercase.equals(bannedWordList4[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Fifth array. "Ecstasy" lowers to "ecstasy" and is found here after all 'a' to 'd'
		// entries have been compared and rejected.
		for (int i = 0; i < bannedWordList5.length; i++)
		{
			if(lowercase.equals(bannedWordList5[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Sixth array, reached only after five full scans without a match. "Fart" lowers to "fart"
		// and returns true from this loop.
		for (int i = 0; i < bannedWordList6.length; i++)
		{
			if(lowercase.equals(bannedWordList6[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Seventh array. "Gang Bang" lowers to "gang bang" and matches the spaced entry, and
		// "gangbang" matches the joined one. "gang-bang" matches neither, since the hyphen is
		// compared like any other character.
		for (int i = 0; i < bannedWordList7.length; i++)
		{
			if(lowercase.equals(bannedWordList7[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Eighth array. "HO" lowers to "ho" and matches a two-letter entry. "Hot" is checked
		// separately and matches its own entry "hot", not the shorter "ho".
		for (int i = 0; i < bannedWordList8.length; i++)
		{
			if(lowercase.equals(bannedWordList8[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Ninth array. "Idiot" lowers to "idiot" and returns true here. The many suffixed forms in
		// this array, such as "idiota" and "idiotas", each need their own equal input.
		for (int i = 0; i < bannedWordList9.length; i++)
		{
			if(lowercase.equals(bannedWordList9[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Tenth array. "Jerk Off" lowers to "jerk off" and equals the spaced entry. "jerk off"
		// with a trailing space is one character longer and fails that comparison.
		for (int i = 0; i < bannedWordList10.length; i++)
		{
			if(lowercase.equals(bannedWordList10[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Eleventh array. "KKK" lowers to "kkk" and matches. Lowercasing does not remove the
		// spaces of "K K K", so that input stays unequal to "kkk".
		for (int i = 0; i < bannedWordList11.length; i++)
		{
			if(lowercase.equals(bannedWordList11[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twelfth array. "Loser" lowers to "loser" and returns true here, after the eleven earlier
		// arrays were scanned in full.
		for (int i = 0; i < bannedWordList12.length; i++)
		{
			if(lowercase.equals(bannedWordList12[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Thirteenth array. "Moron" lowers to "moron" and matches. "Morons" is not equal to
		// "moron" and needs an entry of its own.
		for (int i = 0; i < bannedWordList13.length; i++)
		{
			if(lowercase.equals(bannedWordList13[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Fourteenth array. "Nerd" lowers to "nerd" and returns true from this loop. The
		// multi-word "nique ta mere" here needs the whole phrase in one call.
		for (int i = 0; i < bannedWordList14.length; i++)
		{
			if(lowercase.equals(bannedWordList14[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Fifteenth array. "Orgy" lowers to "orgy" and matches. "orgies" is a separate entry, so
		// both the singular and the plural input are caught.
		for (int i = 0; i < bannedWordList15.length; i++)
		{
			if(lowercase.equals(bannedWordList15[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Sixteenth array. "P.K.K." lowers to "p.k.k." and matches the dotted entry. "pkk" matches
		// the undotted entry, and "p k k" with spaces matches neither.
		for (int i = 0; i < bannedWordList16.length; i++)
		{
			if(lowercase.equals(bannedWordList16[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Seventeenth array. "Queue" lowers to "queue" and returns true. Exact matching blocks
		// this entry only as the whole input, never as part of a longer string.
		for (int i = 0; i < bannedWordList17.length; i++)
		{
			if(lowercase.equals(bannedWordList17[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Eighteenth array. "Rowdy" lowers to "rowdy" and is found here. Each of the seventeen
		// earlier arrays has already been scanned in full by this point.
		for (int i = 0; i < bannedWordList18.length; i++)
		{
			if(lowercase.equals(bannedWordList18[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Nineteenth array. "Shit" lowers to "shit" and matches. "shithead" and "shit head" are
		// separate entries, so the compound forms are caught through their own comparisons, not
		// through the shorter word.
		for (int i = 0; i < bannedWordList19.length; i++)
		{
			if(lowercase.equals(bannedWordList19[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twentieth array. "Toilet" lowers to "toilet" and returns true, because the entry is
		// present and the input equals it exactly.
		for (int i = 0; i < bannedWordList20.length; i++)
		{
			if(lowercase.equals(bannedWordList20[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twenty-first array. "Urine" lowers to "urine" and matches. From here the scan continues
		// with the 'w' array, leaving bannedWordList22 for the very end.
		for (int i = 0; i < bannedWordList21.length; i++)
		{
			if(lowercase.equals(bannedWordList21[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// bannedWordList23 comes directly after bannedWordList21 in the scan order. "Wuss" lowers
		// to "wuss" and is found here.
		for (int i = 0; i < bannedWordList23.length; i++)
		{
			if(lowercase.equals(bannedWordList23[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twenty-third loop. "XXX" lowers to "xxx" and matches. "xx" is a separate, shorter entry,
		// so "XX" is caught by its own comparison.
		for (int i = 0; i < bannedWordList24.length; i++)
		{
			if(lowercase.equals(bannedWordList24[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twenty-fourth loop. "Yet" lowers to "yet", equals an entry, and returns true; any input
		// made of this common word alone is reported as banned.
		for (int i = 0; i < bannedWordList25.length; i++)
		{
			if(lowercase.equals(bannedWordList25[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Twenty-fifth loop. "Zombie" lowers to "zombie" and matches. The 'v' array still follows,
		// so only 'v' entries remain unscanned when a 'z' entry matches.
		for (int i = 0; i < bannedWordList26.length; i++)
		{
			if(lowercase.equals(bannedWordList26[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}
		// Last loop, over the 'v' entries. A 'v' word such as "Vulva" is compared against every
		// entry of the other twenty-five arrays before it is found here. The result is the same as
		// if this array were scanned in alphabetical position.
		for (int i = 0; i < bannedWordList22.length; i++)
		{
			if(lowercase.equals(bannedWordList22[i].toLowerCase()))
			{
				results = true;
				return results;
			}
		}

		// Reached only when no array held an equal entry, so results is still false. For example,
		// "42" lowers to itself, equals no entry in any of the letter-grouped arrays, and returns
		// false after every loop has run to its end.
		return results;
	}

}
