/*
 * Handles the mobbundle command for players. onCommand walks the argument array one word at a
 * time, validates each value, writes it through a ConfigManager setter and confirms it with
 * Utils.info. onTabComplete follows the same tree to suggest the next word. Both entry points act
 * only when the sender is a Player and the command equals the one stored in MOBBUNDLE. Each
 * suggestion list is built fresh on every call and narrowed by reduce, so entity suggestions
 * follow the current contents of ConfigManager.IGNORE.
 */
package mc.balzarian.mobbundle.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;

import mc.balzarian.mobbundle.entities.ConfigManager;
import mc.balzarian.mobbundle.entities.Events;
import mc.balzarian.mobbundle.entities.SpawningManager;

import org.bukkit.Bukkit;
import org.bukkit.Sound;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;

public final class CommandManager {
	
	// ------------------------------------------------------------
	//  Fields
	// ------------------------------------------------------------
	
	private static final Command MOBBUNDLE = Bukkit.getPluginCommand("mobbundle");
	
	// ------------------------------------------------------------
	//  Methods - Main Execution
	// ------------------------------------------------------------

	public static void onCommand(CommandSender s, Command c, String l, String[] a) {
		// Console and other non-player senders get no reply, since every message below is sent to
		// the cast Player.
		if (!(s instanceof Player))
			return;
		Player p = (Player) s;
		
		// Any other command routed here falls through with no effect.
		if (c.equals(MOBBUNDLE)) {
			// help starts as the top-level usage and is reassigned at each level that matches. A
			// missing or bad argument therefore prints the usage of the deepest subcommand
			// reached; for example, /mobbundle stacking limit shows the toggle/amount choices.
			String help = Utils.help(c, null, "timer", "radius", "stacking", "name", "ignore", "multiplier", "update");
			if (a.length < 1) {
				p.sendMessage(help);
				return;
			}
			
			if (a[0].equalsIgnoreCase("timer")) {
				help = Utils.help(c, "timer", "toggle", "time");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (a[1].equalsIgnoreCase("toggle")) {
					help = Utils.help(c, "timer toggle", "true", "false");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					// Only the words true or false, in any case, are accepted. Anything else shows
					// usage instead of reaching Boolean.parseBoolean, which would quietly read it
					// as false.
					if (!a[2].equalsIgnoreCase("true") && !a[2].equalsIgnoreCase("false")) {
						p.sendMessage(help);
						return;
					}
					
					// Uppercased here, so the confirmation echoes TRUE or FALSE. parseBoolean
					// ignores case, so the stored value matches what the lowercase branches below
					// would store.
					String t = a[2].toUpperCase();
					ConfigManager.setTimerToggle(Boolean.parseBoolean(t));
					Utils.info(p, "Timer toggled to " + t, true);
				} else if (a[1].equalsIgnoreCase("time")) {
					help = Utils.help(c, "timer time", "*ticks");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					String t = a[2];
					// Parsing runs only after Utils.isInteger accepts the text. Values under 20
					// are then refused, so 19 gives a warning and 20 is the smallest time saved.
					if (!Utils.isInteger(t)) {
						p.sendMessage(help);
						return;
					}
					
					int i = Integer.parseInt(t);
					if (i < 20) {
						Utils.warning(p, "Time cannot be less then 20 ticks!");
						return;
					}
					
					ConfigManager.setTimerTime(i);
					Utils.info(p, "Timer time set to " + i, true);
				} else {
					p.sendMessage(help);
				}
			} else if (a[0].equalsIgnoreCase("radius")) {
				help = Utils.help(c, "radius", "*value");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				String t = a[1];
				if (!Utils.isInteger(t)) {
					p.sendMessage(help);
					return;
				}
				
				int i = Integer.parseInt(t);
				// The accepted range is 1 to 128 inclusive. Zero and negatives hit the first
				// warning, 129 hits the second, and 128 is stored.
				if (i <= 0) {
					Utils.warning(p, "Radius cannot be less then 1!");
					return;
				}
				
				if (i > 128) {
					Utils.warning(p, "Radius cannot be greater then 128!");
					return;
				}
				
				ConfigManager.setRadius(i);
				Utils.info(p, "Stacking radius set to " + i, true);
			} else if (a[0].equalsIgnoreCase("stacking")) {
				help = Utils.help(c, "stacking", "toggle", "type", "limit", "filter", "damage");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (a[1].equalsIgnoreCase("toggle")) {
					help = Utils.help(c, "stacking toggle", "true", "false");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (!a[2].equalsIgnoreCase("true") && !a[2].equalsIgnoreCase("false")) {
						p.sendMessage(help);
						return;
					}
					
					String t = a[2].toLowerCase();
					ConfigManager.setStackingToggle(Boolean.parseBoolean(t));
					Utils.info(p, "Stacking toggled to " + t, true);
				} else if (a[1].equalsIgnoreCase("type")) {
					help = Utils.help(c, "stacking type", "*type");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					// Uppercasing lets the player type any case. The isStackType check must pass
					// before valueOf, which throws IllegalArgumentException for a name that is not
					// a constant.
					String t = a[2].toUpperCase();
					if (!Utils.isStackType(t)) {
						Utils.warning(p, "Invalid stacking type!");
						return;
					}
					
					Events.StackType st = Events.StackType.valueOf(t);
					ConfigManager.setStackingType(st);
					Utils.info(p, "Stacking type set to " + st.name(), true);
				} else if (a[1].equalsIgnoreCase("limit")) {
					help = Utils.help(c, "stacking limit", "toggle", "amount");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (a[2].equalsIgnoreCase("toggle")) {
						help = Utils.help(c, "stacking limit toggle", "true", "false");
						if (a.length < 4) {
							p.sendMessage(help);
							return;
						}
						
						if (!a[3].equalsIgnoreCase("true") && !a[3].equalsIgnoreCase("false")) {
							p.sendMessage(help);
							return;
						}
						
						String t = a[3].toLowerCase();
						ConfigManager.setStackingLimitToggle(Boolean.parseBoolean(t));
						Utils.info(p, "Stacking limit toggled to " + t, true);
					} else if (a[2].equalsIgnoreCase("amount")) {
						help = Utils.help(c, "stacking limit amount", "*value");
						if (a.length < 4) {
							p.sendMessage(help);
							return;
						}
						
						String t = a[3];
						if (!Utils.isInteger(t)) {
							p.sendMessage(help);
							return;
						}
						
						// No bounds are applied to the limit amount; any value Utils.isInteger
						// accepts is stored as parsed.
						int i = Integer.parseInt(t);
						ConfigManager.setStackingLimitAmount(i);
						Utils.info(p, "Stacking limit amount set to " + i, true);
					} else {
						p.sendMessage(help);
						return;
					}
				} else if (a[1].equalsIgnoreCase("filter")) {
					// These filter names match the ones tested below and offered by
					// completeFilter, and the tests below accept them in any case.
					help = Utils.help(c, "stacking filter", "BABY", "TAMED", "LEASHED", "NAMED", "SLIME_SIZE", "SHEEP_COLOR", "CREEPER_CHARGED");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					// Each recognised filter name selects the ConfigManager setter it controls.
					// setter stays null when a[2] matches none, and that null is how an unknown
					// filter is detected.
					Consumer<Boolean> setter = null;
					if (a[2].equalsIgnoreCase("BABY"))
						setter = b -> ConfigManager.setStackingFilterBaby(b);
					else if (a[2].equalsIgnoreCase("TAMED"))
						setter = b -> ConfigManager.setStackingFilterTamed(b);
					else if (a[2].equalsIgnoreCase("LEASHED"))
						setter = b -> ConfigManager.setStackingFilterLeashed(b);
					else if (a[2].equalsIgnoreCase("NAMED"))
						setter = b -> ConfigManager.setStackingFilterNamed(b);
					else if (a[2].equalsIgnoreCase("SLIME_SIZE"))
						setter = b -> ConfigManager.setStackingFilterSlimeSize(b);
					else if (a[2].equalsIgnoreCase("SHEEP_COLOR"))
						setter = b -> ConfigManager.setStackingFilterSheepColor(b);
					else if (a[2].equalsIgnoreCase("CREEPER_CHARGED"))
						setter = b -> ConfigManager.setStackingFilterCreeperCharged(b);
					
					if (setter == null) {
						p.sendMessage(help);
						return;
					}
					
					// Once the filter is known, the usage narrows to that filter's true/false
					// choice, shown with the name uppercased whatever case was typed.
					String f = a[2].toUpperCase();
					help = Utils.help(c, "stacking filter " + f, "true", "false");
					if (a.length < 4) {
						p.sendMessage(help);
						return;
					}
					
					if (!a[3].equalsIgnoreCase("true") && !a[3].equalsIgnoreCase("false")) {
						p.sendMessage(help);
						return;
					}
					
					String t = a[3].toLowerCase();
					setter.accept(Boolean.parseBoolean(t));
					Utils.info(p, "Stacking filter " + f + " toggled to " + t, true);
				} else if (a[1].equalsIgnoreCase("damage")) {
					help = Utils.help(c, "stacking damage", "toggle", "multiplier");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (a[2].equalsIgnoreCase("toggle")) {
						help = Utils.help(c, "stacking damage toggle", "true", "false");
						if (a.length < 4) {
							p.sendMessage(help);
							return;
						}
						
						if (!a[3].equalsIgnoreCase("true") && !a[3].equalsIgnoreCase("false")) {
							p.sendMessage(help);
							return;
						}
						
						String t = a[3].toLowerCase();
						ConfigManager.setStackingDamageMultiply(Boolean.parseBoolean(t));
						Utils.info(p, "Stacking damage multiply toggled to " + t, true);
					} else if (a[2].equalsIgnoreCase("multiplier")) {
						help = Utils.help(c, "stacking damage multiplier", "*percent");
						if (a.length < 4) {
							p.sendMessage(help);
							return;
						}
						
						String t = a[3];
						if (!Utils.isDouble(t)) {
							p.sendMessage(help);
							return;
						}
						
						double d = Double.parseDouble(t);
						if (d <= 0) {
							Utils.warning(p, "Damage multiplier must be greated then 0!");
							return;
						}
						
						// The player enters a percentage and the stored multiplier is its
						// fraction, so 150 is saved as 1.5 and 25 as 0.25. The confirmation echoes
						// the percentage as typed, and zero or negatives are refused above.
						ConfigManager.setStackingDamageMultiplier(d * 0.01);
						Utils.info(p, "Stacking damage multiplier set to " + d, true);
					} else {
						p.sendMessage(help);
						return;
					}
				} else {
					p.sendMessage(help);
					return;
				}
				
			} else if (a[0].equalsIgnoreCase("name")) {
				help = Utils.help(c, "name", "toggle", "visible");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (a[1].equalsIgnoreCase("toggle")) {
					help = Utils.help(c, "name toggle", "true", "false");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (!a[2].equalsIgnoreCase("true") && !a[2].equalsIgnoreCase("false")) {
						p.sendMessage(help);
						return;
					}
					
					String t = a[2].toLowerCase();
					ConfigManager.setNameToggle(Boolean.parseBoolean(t));
					Utils.info(p, "Name toggled to " + t, true);
				} else if (a[1].equalsIgnoreCase("visible")) {
					help = Utils.help(c, "name visible", "true", "false");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (!a[2].equalsIgnoreCase("true") && !a[2].equalsIgnoreCase("false")) {
						p.sendMessage(help);
						return;
					}
					
					String t = a[2].toLowerCase();
					ConfigManager.setNameVisible(Boolean.parseBoolean(t));
					Utils.info(p, "Set name visibility to " + t, true);
				} else {
					p.sendMessage(help);
				}
			} else if (a[0].equalsIgnoreCase("ignore")) {
				help = Utils.help(c, "ignore", "add", "remove");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (a[1].equalsIgnoreCase("add")) {
					help = Utils.help(c, "ignore add", "*type");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (!Utils.isEntityType(a[2])) {
						p.sendMessage(help);
						return;
					}
					
					// The name reaches valueOf exactly as typed, and enum valueOf matches only an
					// exact constant name. It runs only after Utils.isEntityType has accepted the
					// same string.
					EntityType et = EntityType.valueOf(a[2]);
					// A type already in IGNORE is refused with a warning, so addIgnore is only
					// called for a type not yet present.
					if (ConfigManager.IGNORE.contains(et)) {
						Utils.warning(p, "This entity is already ignored!");
						return;
					}
					
					ConfigManager.addIgnore(et);
					Utils.info(p, "Added " + et.name() + " to ignore list", true);
				} else if (a[1].equalsIgnoreCase("remove")) {
					help = Utils.help(c, "ignore remove", "*type");
					if (a.length < 3) {
						p.sendMessage(help);
						return;
					}
					
					if (!Utils.isEntityType(a[2])) {
						p.sendMessage(help);
						return;
					}
					
					EntityType et = EntityType.valueOf(a[2]);
					// Mirror of add: only a type currently in IGNORE reaches removeIgnore.
					if (!ConfigManager.IGNORE.contains(et)) {
						Utils.warning(p, "This entity is not ignored!");
						return;
					}
					
					ConfigManager.removeIgnore(et);
					Utils.info(p, "Removed " + et.name() + " from ignore list", true);
				} else {
					p.sendMessage(help);
				}
			} else if (a[0].equalsIgnoreCase("multiplier")) {
				help = Utils.help(c, "multiplier", "true", "false");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (!a[1].equalsIgnoreCase("true") && !a[1].equalsIgnoreCase("false")) {
					p.sendMessage(help);
					return;
				}
				
				String t = a[1].toLowerCase();
				ConfigManager.setItemMultiplying(Boolean.parseBoolean(t));
				Utils.info(p, "Item multiplier set to " + t, true);
			} else if (a[0].equalsIgnoreCase("update")) {
				help = Utils.help(c, "update", "config", "lang");
				if (a.length < 2) {
					p.sendMessage(help);
					return;
				}
				
				if (a[1].equalsIgnoreCase("config")) {
					// Reloads the configuration, then refreshes the language prefix and
					// reinitializes SpawningManager, in that order. It then plays a chime to the
					// player at volume and pitch 2.0.
					ConfigManager.update();
					LangManager.updatePrefix();
					SpawningManager.initialize();
					p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 2.0f, 2.0f);
					Utils.info(p, "Updating configuration file...", false);
				} else if (a[1].equalsIgnoreCase("lang")) {
					// Only the language file is reloaded here; configuration and spawning state
					// are left as they are.
					LangManager.update();
					p.playSound(p.getLocation(), Sound.BLOCK_NOTE_BLOCK_CHIME, 2.0f, 2.0f);
					Utils.info(p, "Updating language file...", false);
				} else {
					p.sendMessage(help);
				}
			} else {
				// An unknown first word falls back to the top-level usage.
				p.sendMessage(help);
			}
		}
	}
	
	
	// ------------------------------------------------------------
	//  Methods - Tab Completion
	// ------------------------------------------------------------

	public static List<String> onTabComplete(CommandSender s, Command c, String l, String[] a) {
		// Returning null hands the choice back to Bukkit, which by default suggests online player
		// names. This happens for non-players and for other commands.
		if (!(s instanceof Player))
			return null;

		if (c.equals(MOBBUNDLE)) {
			if (a.length < 1)
				return null;
			
			// The length of a tells which word is being typed: with one element the player is
			// still on a[0], so a.length < N means word N is the current one. For example,
			// /mobbundle stacking fi gives [stacking, fi], and completeStacking("fi") returns
			// [filter].
			if (a.length < 2)
				return completeMainCommands(a[0]);
			
			if (a[0].equalsIgnoreCase("timer")) {
				if (a.length < 3)
					return completeTimer(a[1]);
				
				if (a[1].equalsIgnoreCase("toggle")) {
					if (a.length < 4)
						return completeBoolean(a[2]);
				}
			} else if (a[0].equalsIgnoreCase("stacking")) {
				if (a.length < 3)
					return completeStacking(a[1]);
				
				if (a[1].equalsIgnoreCase("toggle")) {
					if (a.length < 4)
						return completeBoolean(a[2]);
				} else if (a[1].equalsIgnoreCase("type")) {
					if (a.length < 4)
						return completeStackType(a[2]);
				} else if (a[1].equalsIgnoreCase("limit")) {
					if (a.length < 4)
						return completeLimit(a[2]);
					
					if (a[2].equalsIgnoreCase("toggle")) {
						if (a.length < 5)
							return completeBoolean(a[3]);
					}
				} else if (a[1].equalsIgnoreCase("filter")) {
					// Any third word, recognised as a filter or not, gets true/false offered as
					// the next word.
					if (a.length < 4)
						return completeFilter(a[2]);
					
					if (a.length < 5)
						return completeBoolean(a[3]);
				} else if (a[1].equalsIgnoreCase("damage")) {
					if (a.length < 4)
						return completeDamage(a[2]);
					
					if (a[2].equalsIgnoreCase("toggle"))
						return completeBoolean(a[3]);
				}
			} else if (a[0].equalsIgnoreCase("name")) {
				if (a.length < 3)
					return completeName(a[1]);
				
				if (a[1].equalsIgnoreCase("toggle")) {
					if (a.length < 4)
						return completeBoolean(a[2]);
				} else if (a[1].equalsIgnoreCase("visible")) {
					if (a.length < 4)
						return completeBoolean(a[2]);
				}
			} else if (a[0].equalsIgnoreCase("ignore")) {
				if (a.length < 3)
					return completeIgnore(a[1]);
				
				if (a[1].equalsIgnoreCase("add")) {
					if (a.length < 4)
						return completeAddableEntities(a[2]);
				} else if (a[1].equalsIgnoreCase("remove")) {
					if (a.length < 4)
						return completeRemovableEntities(a[2]);
				}
			} else if (a[0].equalsIgnoreCase("multiplier")) {
				// multiplier takes its true/false directly as the second word, so its boolean
				// completion comes one level earlier than in the other branches.
				if (a.length < 3)
					return completeBoolean(a[1]);
			} else if (a[0].equalsIgnoreCase("update")) {
				if (a.length < 3)
					return completeUpdate(a[1]);
			}
		} else {
			return null;
		}
		// Positions with no suggestions, such as numeric values or words past the end of a branch,
		// get an empty list instead of null, so no player names are offered there.
		return new ArrayList<String>();
	}

	// Autocompletions
	
	private static List<String> completeMainCommands(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("timer");
		l.add("radius");
		l.add("stacking");
		l.add("name");
		l.add("ignore");
		l.add("multiplier");
		l.add("update");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeTimer(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("toggle");
		l.add("time");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeStacking(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("toggle");
		l.add("type");
		l.add("limit");
		l.add("filter");
		l.add("damage");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeLimit(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("toggle");
		l.add("amount");
		
		return reduce(l, prefix);
	}
	
	/**
	 * These names are offered exactly as written; onCommand uppercases whatever is typed and
	 * checks it with Utils.isStackType before use.
	 */
	private static List<String> completeStackType(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("ALL");
		l.add("SPAWNER");
		l.add("NON_SPAWNER");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeFilter(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("BABY");
		l.add("TAMED");
		l.add("LEASHED");
		l.add("NAMED");
		l.add("SLIME_SIZE");
		l.add("SHEEP_COLOR");
		l.add("CREEPER_CHARGED");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeDamage(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("toggle");
		l.add("multiplier");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeName(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("toggle");
		l.add("visible");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeIgnore(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("add");
		l.add("remove");
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeUpdate(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("config");
		l.add("lang");
		
		return reduce(l, prefix);
	}
	
	/**
	 * Offers living, non-player entity types not yet in IGNORE. IGNORE is read on each call, so a
	 * type drops out of these suggestions as soon as it is added.
	 */
	private static List<String> completeAddableEntities(String prefix) {
		List<String> l = new ArrayList<String>();
		
		for (EntityType t : EntityType.values())
			if (t != EntityType.PLAYER && t.isAlive() && !ConfigManager.IGNORE.contains(t))
				l.add(t.name());
		
		return reduce(l, prefix);
	}
	
	/**
	 * Counterpart of completeAddableEntities: the same living, non-player filter, but keeping only
	 * types currently in IGNORE, which are the ones ignore remove accepts.
	 */
	private static List<String> completeRemovableEntities(String prefix) {
		List<String> l = new ArrayList<String>();
		
		for (EntityType t : EntityType.values())
			if (t != EntityType.PLAYER && t.isAlive() && ConfigManager.IGNORE.contains(t))
				l.add(t.name());
		
		return reduce(l, prefix);
	}
	
	private static List<String> completeBoolean(String prefix) {
		List<String> l = new ArrayList<String>();
		l.add("true");
		l.add("false");
		return reduce(l, prefix);
	}
	
	// Utility
	
	private static List<String> reduce(List<String> l, String prefix) {
		// With nothing typed yet, the full list is returned as is, without copying.
		if (prefix.isEmpty())
			return l;
		
		List<String> r = new ArrayList<String>();
		// A case-insensitive prefix match that keeps the list's order. For example, prefix T on
		// [toggle, time] keeps both, and ti keeps only time.
		for (String s : l)
			if (s.toLowerCase().startsWith(prefix.toLowerCase()))
				r.add(s);
		return r;
	}
	
}
