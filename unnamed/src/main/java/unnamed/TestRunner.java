/*
 * Drives the main frame through six scripted scenarios using a wave file, a loop file and a MIDI
 * file. Each scenario opens the files, loads, refreshes or edits them, and closes, reloads or
 * discards them with different mode arguments. After each step it checks the static Media list,
 * the editors' current sources, leftover temporary files and whether each file is still writable.
 * Every action goes through the one MainFrame given to the constructor and is followed by pause().
 * The first failed check prints a line and returns, so no later scenario runs.
 */
package unnamed;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import javax.sound.midi.MidiEvent;
import javax.sound.midi.Track;

/**
 * Runnable, so run() can be handed to a thread. Its only state is the frame reference, so every
 * instance replays the same fixed script against that frame.
 */
public final class TestRunner implements Runnable
{
	/**
	 * The frame whose projects, editors and processor the script drives. It is set only by the
	 * constructor and is never checked for null, so a null frame fails at the first call in run().
	 */
	private MainFrame mainFrame;

	/**
	 * Only stores the frame; no test step runs until run() is called.
	 */
	public TestRunner(MainFrame mainFrame)
	{
		this.mainFrame = mainFrame;
	}

	/**
	 * Waits half a second between steps and reports whether the script may go on. An
	 * InterruptedException is printed and turned into false, and every caller in run() returns on
	 * false, so an interrupt stops the whole script at the next pause. Thread.sleep clears the
	 * interrupt status when it throws, so the false return is the only trace left.
	 */
	private static boolean pause()
	{
		try
		{
		    Thread.sleep(500);
			return(true);
		}
		catch(InterruptedException ie)
		{
			System.out.println("Exception in MainFrm::TestThread::pause: "+ie);
			return(false);
		}
	}

	/**
	 * Tests 1 and 2 are flat and return on the first failure. Tests 3 to 6 sit inside a chain of
	 * if(Media.contains(...)) blocks whose else branches at the bottom print "File not in Z
	 * order". A complete pass prints no closing line, so "Test 6..." as the last output is the
	 * only sign of success.
	 */
	@Override
	public final void run()
	{
		System.out.println("Testing...");
		System.out.println("Test 1...");
		// Test 1 handles each of the three files in turn. It opens the file, expects it in Media
		// and at index 0, closes it with last argument 0, and then expects it gone from Media and
		// writable.
		mainFrame.newProject();
		if(!pause())
			return;
		// Reused for every "first in Z order" check. The entry is compared with getPath strings,
		// not File.equals or canonical paths, so the same file written in another path form would
		// not match.
		ZOrderEntry zOrderEntry = null;
		Project project;
		// All test files live in one fixed directory and must already exist. The _1 temporary
		// files checked in later tests are looked for in the same directory.
		File waveFile = new File("c:/Other/TESTS/MAINTEST/Wave.wav");
		mainFrame.waveEditor.open(waveFile);
		if(!pause())
			return;
		if(!Media.contains(waveFile))
		{
			System.out.println("Fail: File not in Z order");
			return;
		}
		zOrderEntry = Media.get(0);
		// Tests 1 and 2 compare the entry's file field. From Test 3 on, where the file has been
		// loaded or edited first, shownFile is compared instead.
		if(!zOrderEntry.file.getPath().equals(waveFile.getPath()))
		{
			System.out.println("Fail: File not first in Z order");
			return;
		}
		mainFrame.waveEditor.close(true, true, true, 0);
		if(!pause())
			return;
		if(Media.contains(waveFile))
		{
			System.out.println("Fail: This file should be gone");
			return;
		}
		// File.canWrite is false both for a read-only file and for a missing one, so this check
		// fails in either case.
		if(!waveFile.canWrite())
		{
			System.out.println("Fail: This file should be released");
			return;
		}
		// closeWave and closeLoop are called only after the checks on their files. The MIDI part
		// of Test 1 has no matching main-frame call before Test 2 starts.
		mainFrame.closeWave();
		if(!pause())
			return;
		File loopFile = new File("c:/Other/TESTS/MAINTEST/Loop.klp");
		mainFrame.loopFrame.open(loopFile);
		if(!pause())
			return;
		if(!Media.contains(loopFile))
		{
			System.out.println("Fail: File not in Z order");
			return;
		}
		zOrderEntry = Media.get(0);
		if(!zOrderEntry.file.getPath().equals(loopFile.getPath()))
		{
			System.out.println("Fail: File not first in Z order");
			return;
		}
		mainFrame.loopFrame.close(true, 0);
		if(!pause())
			return;
		if(Media.contains(loopFile))
		{
			System.out.println("Fail: This file should be gone");
			return;
		}
		if(!loopFile.canWrite())
		{
			System.out.println("Fail: This file should be released");
			return;
		}
		mainFrame.closeLoop();
		if(!pause())
			return;
		File midiFile = new File("c:/Other/TESTS/MAINTEST/Midi.mid");
		mainFrame.midiFrame.open(midiFile);
		if(!pause())
			return;
		if(!Media.contains(midiFile))
		{
			System.out.println("Fail: File not in Z order");
			return;
		}
		zOrderEntry = Media.get(0);
		if(!zOrderEntry.file.getPath().equals(midiFile.getPath()))
		{
			System.out.println("Fail: File not first in Z order");
			return;
		}
		// The three editors' close methods take different argument lists: the wave editor takes
		// three booleans, the MIDI frame two and the loop frame one, each followed by the int
		// mode.
		mainFrame.midiFrame.close(true, true, 0);
		if(!pause())
			return;
		if(Media.contains(midiFile))
		{
			System.out.println("Fail: This file should be gone");
			return;
		}
		if(!midiFile.canWrite())
		{
			System.out.println("Fail: This file should be released");
			return;
		}
		// Test 2 opens each file through openFile on a reloaded project and calls newProject
		// before closing the file's editor with mode 0. Unlike Test 1, the file must stay in Media
		// and stay the editor's source. After a further reload, running the project's processor
		// must remove it from Media.
		System.out.println("Test 2...");
		mainFrame.reloadProject();
		if(!pause())
			return;
		mainFrame.openFile(waveFile);
		if(!pause())
			return;
		mainFrame.newProject();
		if(!pause())
			return;
		mainFrame.waveEditor.close(true, true, true, 0);
		if(!pause())
			return;
		if(!Media.contains(waveFile))
		{
			System.out.println("Fail: File should still be in Z order");
			return;
		}
		// The wave editor's current source is read through session.document. The loop frame's file
		// (at 188) and the MIDI frame's midiData file (at 220) play the same role for the other
		// two types.
		if(!mainFrame.waveEditor.session.document.getSource().getPath().equals(
			waveFile.getPath()))
		{
			System.out.println("Fail: File should still be there");
			return;
		}
		mainFrame.reloadProject();
		if(!pause())
			return;
		// The project is read from the frame after each reload rather than kept in a variable, so
		// process() runs on the project that reloadProject left in place.
		project = mainFrame.project;
		project.processor.process();
		if(Media.contains(waveFile))
		{
			// A miss at this point is printed as "Test problem" rather than "Fail".
			System.out.println("Test problem: File should be gone");
			return;
		}
		mainFrame.reloadProject();
		if(!pause())
			return;
		mainFrame.openFile(loopFile);
		if(!pause())
			return;
		// closeWave runs before the loop frame is closed. closeLoop at 209 has the same place
		// before the MIDI frame is closed.
		mainFrame.closeWave();
		if(!pause())
			return;
		mainFrame.loopFrame.close(true, 0);
		if(!pause())
			return;
		if(!Media.contains(loopFile))
		{
			System.out.println("Fail: File should still be in Z order");
			return;
		}
		if(!mainFrame.loopFrame.file.getPath().equals(loopFile.getPath()))
		{
			System.out.println("Fail: File should still be there");
			return;
		}
		mainFrame.reloadProject();
		if(!pause())
			return;
		project = mainFrame.project;
		project.processor.process();
		if(Media.contains(loopFile))
		{
			System.out.println("Test problem: File should be gone");
			return;
		}
		mainFrame.reloadProject();
		if(!pause())
			return;
		mainFrame.openFile(midiFile);
		if(!pause())
			return;
		mainFrame.closeLoop();
		if(!pause())
			return;
		mainFrame.midiFrame.close(true, true, 0);
		if(!pause())
			return;
		if(!Media.contains(midiFile))
		{
			System.out.println("Fail: File should still be in Z order");
			return;
		}
		if(!mainFrame.midiFrame.document.sequencer.midiData.getFile().getPath().equals(
			midiFile.getPath()))
		{
			System.out.println("Fail: File should still be there");
			return;
		}
		mainFrame.reloadProject();
		if(!pause())
			return;
		project = mainFrame.project;
		project.processor.process();
		if(Media.contains(midiFile))
		{
			System.out.println("Test problem: File should be gone");
			return;
		}
		// Test 3 opens each file and then works on its content: session.load for the wave,
		// loop.refresh for the loop and an added note for MIDI. It then closes the file twice.
		// With last argument 3 the file must stay in Media. With 2 it must leave Media, its _1
		// temporary file must be absent and the file must be writable.
		System.out.println("Test 3...");
		mainFrame.newProject();
		if(!pause())
			return;
		mainFrame.waveEditor.open(waveFile);
		if(!pause())
			return;
		// The session is loaded with the editor's view and with the editor itself.
		mainFrame.waveEditor.session.load(mainFrame.waveEditor.view, mainFrame.waveEditor);
		if(!pause())
			return;
		// Each Media.contains check from here on opens a nested block. Its else branch, far below,
		// prints "File not in Z order" and ends the run.
		if(Media.contains(waveFile))
		{
			zOrderEntry = Media.get(0);
			if(!zOrderEntry.shownFile.getPath().equals(waveFile.getPath()))
			{
				System.out.println("Fail: File not first in Z order");
				return;
			}
			mainFrame.waveEditor.close(true, true, true, 3);
			if(!pause())
				return;
			if(!Media.contains(waveFile))
			{
				System.out.println("Fail: This file should not be gone");
				return;
			}
			mainFrame.waveEditor.close(true, true, true, 2);
			if(!pause())
				return;
			if(Media.contains(waveFile))
			{
				System.out.println("Fail: This file should be gone");
				return;
			}
			// The temporary name is the base name plus "_1", then the original extension plus
			// ".tmp". For example, Wave.wav becomes Wave_1.wav.tmp.
			File waveTemp = new File("c:/Other/TESTS/MAINTEST/Wave_1.wav.tmp");
			if(waveTemp.exists())
			{
				System.out.println("Fail: This file should be gone");
				return;
			}
			if(!waveFile.canWrite())
			{
				System.out.println("Fail: This file should be released");
				return;
			}
			mainFrame.closeWave();
			if(!pause())
				return;
			mainFrame.loopFrame.open(loopFile);
			if(!pause())
				return;
			// The loop frame's content step is a refresh of its loop, which plays the part of the
			// wave session load.
			mainFrame.loopFrame.loop.refresh();
			if(!pause())
				return;
			if(Media.contains(loopFile))
			{
				zOrderEntry = Media.get(0);
				if(!zOrderEntry.shownFile.getPath().equals(loopFile.getPath()))
				{
					System.out.println("Fail: File not first in Z order");
					return;
				}
				mainFrame.loopFrame.close(true, 3);
				if(!pause())
					return;
				if(!Media.contains(loopFile))
				{
					System.out.println("Fail: This file should not be gone");
					return;
				}
				mainFrame.loopFrame.close(true, 2);
				if(!pause())
					return;
				if(Media.contains(loopFile))
				{
					System.out.println("Fail: This file should be gone");
					return;
				}
				File loopTemp = new File("c:/Other/TESTS/MAINTEST/Loop_1.klp.tmp");
				if(loopTemp.exists())
				{
					System.out.println("Fail: This file should be gone");
					return;
				}
				if(!loopFile.canWrite())
				{
					System.out.println("Fail: This file should be released");
					return;
				}
				mainFrame.closeLoop();
				if(!pause())
					return;
				mainFrame.midiFrame.open(midiFile);
				if(!pause())
					return;
				// Add the first note on/off event found as a new note
				boolean added = false;
				// Gives seconds per tick averaged over the whole sequence: total microseconds,
				// divided by one million, divided by the tick length. For a 2,000,000 µs sequence
				// of 960 ticks the ratio is 2.0/960 ≈ 0.00208, so an event at tick 480 gets 1.0
				// second. Tempo changes inside the file are averaged into this one figure.
				double ratio = mainFrame.midiFrame.document.sequencer.midiData.
					getSequence().getMicrosecondLength()/1000000.0/
					mainFrame.midiFrame.document.sequencer.midiData.
					getSequence().getTickLength();
				// Both loops stop once added is true. Only the first matching event is used,
				// scanning the tracks in order and each track from its start. If no track holds a
				// note event, nothing is added.
				for(int i=0; i<mainFrame.midiFrame.document.sequencer.midiData.
					getSequence().getTracks().length && !added; i++)
				{
					Track track =
						mainFrame.midiFrame.document.sequencer.midiData.
						getSequence().getTracks()[i];
					for(int j=0; j<track.size() && !added; j++)
					{
						MidiEvent event = track.get(j);
						// Masking with 0xF0 drops the channel nibble. Status 0x80 (note off) and
						// 0x93 (note on, fourth channel) both match, while meta and other channel
						// messages are skipped.
						if((event.getMessage().getStatus()&0xF0)==0x80 ||
							(event.getMessage().getStatus()&0xF0)==0x90)
						{
							// The note is built from the event, its time in seconds from the ratio
							// and the index of the track it came from.
							MidiNote note = new MidiNote(event, event.getTick()*ratio, i);
							mainFrame.midiFrame.document.sequencer.midiData.addNote(note);
							added = true;
						}
					}
				}
				// Only when the document reports a modification are the frame's edits cleared and
				// the frame refreshed before the close checks.
				if(mainFrame.midiFrame.document.isModified())
				{
					mainFrame.midiFrame.clearEdits();
					mainFrame.midiFrame.refresh();
				}
				if(!pause())
					return;
				if(Media.contains(midiFile))
				{
					zOrderEntry = Media.get(0);
					if(!zOrderEntry.shownFile.getPath().equals(midiFile.getPath()))
					{
						System.out.println("Fail: File not first in Z order");
						return;
					}
					// As with the other two types, mode 3 must keep the MIDI file in Media and
					// mode 2 must then remove it.
					mainFrame.midiFrame.close(true, true, 3);
					if(!pause())
						return;
					if(!Media.contains(midiFile))
					{
						System.out.println("Fail: This file should not be gone");
						return;
					}
					mainFrame.midiFrame.close(true, true, 2);
					if(!pause())
						return;
					if(Media.contains(midiFile))
					{
						System.out.println("Fail: This file should be gone");
						return;
					}
					File midiTemp = new File("c:/Other/TESTS/MAINTEST/Midi_1.mid.tmp");
					if(midiTemp.exists())
					{
						System.out.println("Fail: This file should be gone");
						return;
					}
					if(!midiFile.canWrite())
					{
						System.out.println("Fail: This file should be released");
						return;
					}
					// Test 4 repeats the Test 3 open and content steps, but a single close with
					// last argument 0 must remove the file from Media, leave no _1 temp file and
					// keep the file writable. The working file is then overwritten from its BACKUP
					// copy.
					System.out.println("Test 4...");
					mainFrame.newProject();
					if(!pause())
						return;
					mainFrame.waveEditor.open(waveFile);
					if(!pause())
						return;
					mainFrame.waveEditor.session.load(mainFrame.waveEditor.view,
						mainFrame.waveEditor);
					if(!pause())
						return;
					if(Media.contains(waveFile))
					{
						zOrderEntry = Media.get(0);
						if(!zOrderEntry.shownFile.getPath().equals(waveFile.getPath()))
						{
							System.out.println("Fail: File not first in Z order");
							return;
						}
						mainFrame.waveEditor.close(true, true,
							true, 0);
						if(!pause())
							return;
						if(Media.contains(waveFile))
						{
							System.out.println("Fail: This file should be gone");
							return;
						}
						waveTemp = new File("c:/Other/TESTS/MAINTEST/Wave_1.wav.tmp");
						if(waveTemp.exists())
						{
							System.out.println("Fail: This file should be gone");
							return;
						}
						if(!waveFile.canWrite())
						{
							System.out.println("Fail: This file should be released");
							return;
						}
						try
						{
							// Copies the BACKUP file over the working file in 1024-byte chunks.
							// read returns -1 at end of stream, which ends the loop. A failed copy
							// only prints a test problem, and the run goes on with whatever the
							// working file now holds.
							InputStream in = new FileInputStream(
								"c:/Other/TESTS/MAINTEST/BACKUP/Wave.wav");
							OutputStream out = new FileOutputStream(
								"c:/Other/TESTS/MAINTEST/Wave.wav");
							byte[] buffer = new byte[1024];
							int count;
							while((count=in.read(buffer))>0)
								out.write(buffer, 0, count);
							in.close();
							out.close();
						}
						catch(IOException ioe)
						{
							System.out.println("Test problem: Could not copy file Wave.wav");
						}
						mainFrame.closeWave();
						if(!pause())
							return;
						mainFrame.loopFrame.open(loopFile);
						if(!pause())
							return;
						mainFrame.loopFrame.loop.refresh();
						if(!pause())
							return;
						if(Media.contains(loopFile))
						{
							zOrderEntry = Media.get(0);
							if(!zOrderEntry.shownFile.getPath().equals(loopFile.getPath()))
							{
								System.out.println("Fail: File not first in Z order");
								return;
							}
							mainFrame.loopFrame.close(true, 0);
							if(!pause())
								return;
							if(Media.contains(loopFile))
							{
								System.out.println("Fail: This file should be gone");
								return;
							}
							loopTemp = new File("c:/Other/TESTS/MAINTEST/Loop_1.klp.tmp");
							if(loopTemp.exists())
							{
								System.out.println("Fail: This file should be gone");
								return;
							}
							if(!loopFile.canWrite())
							{
								System.out.println("Fail: This file should be released");
								return;
							}
							try
							{
								InputStream in = new FileInputStream(
									"c:/Other/TESTS/MAINTEST/BACKUP/Loop.klp");
								OutputStream out = new FileOutputStream(
									"c:/Other/TESTS/MAINTEST/Loop.klp");
								byte[] buffer = new byte[1024];
								int count;
								while((count=in.read(buffer))>0)
									out.write(buffer, 0, count);
								in.close();
								out.close();
							}
							catch(IOException ioe)
							{
								System.out.println("Test problem: Could not copy file Loop.klp");
							}
							mainFrame.closeLoop();
							if(!pause())
								return;
							mainFrame.midiFrame.open(midiFile);
							if(!pause())
								return;
							// Add the first note on/off event found as a new note
							boolean addedA = false;
							double sampleRatioA = mainFrame.midiFrame.document.sequencer.midiData.
								getSequence().getMicrosecondLength()/1000000.0/
								mainFrame.midiFrame.document.sequencer.midiData.
								getSequence().getTickLength();
							for(int i=0; i<mainFrame.midiFrame.document.sequencer.midiData.
								getSequence().getTracks().length && !addedA; i++)
							{
								Track track =
									mainFrame.midiFrame.document.sequencer.midiData.
									getSequence().getTracks()[i];
								for(int j=0; j<track.size() && !addedA; j++)
								{
									MidiEvent event = track.get(j);
									if((event.getMessage().getStatus()&0xF0)==0x80 ||
										(event.getMessage().getStatus()&0xF0)==0x90)
									{
										MidiNote note = new MidiNote(event, event.
											getTick()*sampleRatioA, i);
											mainFrame.midiFrame.document.sequencer.midiData.
											addNote(note);
										addedA = true;
									}
								}
							}
							if(mainFrame.midiFrame.document.isModified())
							{
								mainFrame.midiFrame.clearEdits();
								mainFrame.midiFrame.refresh();
							}
							if(!pause())
								return;
							if(Media.contains(midiFile))
							{
								zOrderEntry = Media.get(0);
								if(!zOrderEntry.shownFile.getPath().equals(midiFile.getPath()))
								{
									System.out.println("Fail: File not first in Z order");
									return;
								}
								mainFrame.midiFrame.close(true, true, 0);
								if(!pause())
									return;
								if(Media.contains(midiFile))
								{
									System.out.println("Fail: This file should be gone");
									return;
								}
								midiTemp = new File("c:/Other/TESTS/MAINTEST/Midi_1.mid.tmp");
								if(midiTemp.exists())
								{
									System.out.println("Fail: This file should be gone");
									return;
								}
								if(!midiFile.canWrite())
								{
									System.out.println("Fail: This file should be released");
									return;
								}
								try
								{
									InputStream in = new FileInputStream(
										"c:/Other/TESTS/MAINTEST/BACKUP/Midi.mid");
									OutputStream out = new FileOutputStream(
										"c:/Other/TESTS/MAINTEST/Midi.mid");
									byte[] buffer = new byte[1024];
									int count;
									while((count=in.read(buffer))>0)
										out.write(buffer, 0, count);
									in.close();
									out.close();
								}
								catch(IOException ioe)
								{
									System.out.println("Test problem: Could not copy file Midi.mid");
								}
								// Test 5 closes each file with last argument 1. The file must
								// leave Media, leave no _1 temp file and stay writable. A file
								// named with " NEW" before the extension must then not be in
								// Media, must be writable and is deleted.
								System.out.println("Test 5...");
								mainFrame.newProject();
								if(!pause())
									return;
								mainFrame.waveEditor.open(waveFile);
								if(!pause())
									return;
								mainFrame.waveEditor.session.load(mainFrame.waveEditor.view,
									mainFrame.waveEditor);
								if(!pause())
									return;
								if(Media.contains(waveFile))
								{
									zOrderEntry = Media.get(0);
									if(!zOrderEntry.shownFile.getPath().equals(waveFile.getPath()))
									{
										System.out.println("Fail: File not first in Z order");
										return;
									}
									mainFrame.waveEditor.close(true, true,
										true, 1);
									if(!pause())
										return;
									if(Media.contains(waveFile))
									{
										System.out.println("Fail: This file should be gone");
										return;
									}
									waveTemp = new File("c:/Other/TESTS/MAINTEST/Wave_1.wav.tmp");
									if(waveTemp.exists())
									{
										System.out.println("Fail: This file should be gone");
										return;
									}
									if(!waveFile.canWrite())
									{
										System.out.println("Fail: This file should be released");
										return;
									}
									// Because canWrite is false for a missing file, this check
									// also requires that "Wave NEW.wav" exists after the close.
									// The delete that follows leaves the directory without it, and
									// a failed delete ends the run.
									File waveNew = new File("c:/Other/TESTS/MAINTEST/Wave NEW.wav");
									if(Media.contains(waveNew))
									{
										System.out.println("Fail: This file should be gone");
										return;
									}
									if(!waveNew.canWrite())
									{
										System.out.println("Fail: This file should be released");
										return;
									}
									if(!waveNew.delete())
									{
										System.out.println("Fail: This file should be deleted");
										return;
									}
									mainFrame.closeWave();
									if(!pause())
										return;
									mainFrame.loopFrame.open(loopFile);
									if(!pause())
										return;
									mainFrame.loopFrame.loop.refresh();
									if(!pause())
										return;
									if(Media.contains(loopFile))
									{
										zOrderEntry = Media.get(0);
										if(!zOrderEntry.shownFile.getPath().equals(loopFile.getPath()))
										{
											System.out.println("Fail: File not first in Z order");
											return;
										}
										mainFrame.loopFrame.close(true, 1);
										if(!pause())
											return;
										if(Media.contains(loopFile))
										{
											System.out.println("Fail: This file should be gone");
											return;
										}
										loopTemp = new File("c:/Other/TESTS/MAINTEST/Loop_1.klp.tmp");
										if(loopTemp.exists())
										{
											System.out.println("Fail: This file should be gone");
											return;
										}
										if(!loopFile.canWrite())
										{
											System.out.println("Fail: This file should be released");
											return;
										}
										// Same " NEW" file checks and delete as for the wave file,
										// here for the loop file.
										File loopNew = new File("c:/Other/TESTS/MAINTEST/Loop NEW.klp");
										if(Media.contains(loopNew))
										{
											System.out.println("Fail: This file should be gone");
											return;
										}
										if(!loopNew.canWrite())
										{
											System.out.println("Fail: This file should be released");
											return;
										}
										if(!loopNew.delete())
										{
											System.out.println("Fail: This file should be deleted");
											return;
										}
										mainFrame.closeLoop();
										if(!pause())
											return;
										mainFrame.midiFrame.open(midiFile);
										if(!pause())
											return;
										// Add the first note on/off event found as a new note
										boolean addedB = false;
										double sampleRatioB = mainFrame.midiFrame.document.sequencer.midiData.
											getSequence().getMicrosecondLength()/1000000.0/
											mainFrame.midiFrame.document.sequencer.midiData.
											getSequence().getTickLength();
										for(int i=0; i<mainFrame.midiFrame.document.sequencer.midiData.
											getSequence().getTracks().length && !addedB; i++)
										{
											Track track =
												mainFrame.midiFrame.document.sequencer.midiData.
												getSequence().getTracks()[i];
											for(int j=0; j<track.size() && !addedB; j++)
											{
												MidiEvent event = track.get(j);
												if((event.getMessage().getStatus()&0xF0)==0x80 ||
													(event.getMessage().getStatus()&0xF0)==0x90)
												{
													MidiNote note = new MidiNote(event, event.
														getTick()*sampleRatioB, i);
														mainFrame.midiFrame.document.sequencer.midiData.
														addNote(note);
													addedB = true;
												}
											}
										}
										// Only in Test 5 is there an extra pause before the edits
										// are cleared.
										if(mainFrame.midiFrame.document.isModified())
										{
											if(!pause())
												return;
											mainFrame.midiFrame.clearEdits();
											mainFrame.midiFrame.refresh();
										}
										if(!pause())
											return;
										if(Media.contains(midiFile))
										{
											zOrderEntry = Media.get(0);
											if(!zOrderEntry.shownFile.getPath().equals(midiFile.getPath()))
											{
												System.out.println("Fail: File not first in Z order");
												return;
											}
											mainFrame.midiFrame.close(true, true, 1);
											if(!pause())
												return;
											if(Media.contains(midiFile))
											{
												System.out.println("Fail: This file should be gone");
												return;
											}
											midiTemp = new File("c:/Other/TESTS/MAINTEST/Midi_1.mid.tmp");
											if(midiTemp.exists())
											{
												System.out.println("Fail: This file should be gone");
												return;
											}
											if(!midiFile.canWrite())
											{
												System.out.println("Fail: This file should be released");
												return;
											}
											// Same " NEW" file checks and delete, here for the
											// MIDI file.
											File midiNew = new File("c:/Other/TESTS/MAINTEST/Midi NEW.mid");
											if(Media.contains(midiNew))
											{
												System.out.println("Fail: This file should be gone");
												return;
											}
											if(!midiNew.canWrite())
											{
												System.out.println("Fail: This file should be released");
												return;
											}
											if(!midiNew.delete())
											{
												System.out.println("Fail: This file should be deleted");
												return;
											}
											// Test 6 calls mainFrame.discard instead of an
											// editor's close. Discard with 4 must keep the file in
											// Media, and discard with 2 must leave no _1 temp
											// file. Media removal and writability are not checked
											// after these discards.
											System.out.println("Test 6...");
											mainFrame.newProject();
											if(!pause())
												return;
											mainFrame.waveEditor.open(waveFile);
											if(!pause())
												return;
											mainFrame.waveEditor.session.load(mainFrame.waveEditor.view,
												mainFrame.waveEditor);
											if(!pause())
												return;
											if(Media.contains(waveFile))
											{
												zOrderEntry = Media.get(0);
												if(!zOrderEntry.shownFile.getPath().equals(waveFile.getPath()))
												{
													System.out.println("Fail: File not first in Z order");
													return;
												}
												mainFrame.discard(true, 4);
												if(!pause())
													return;
												if(!Media.contains(waveFile))
												{
													System.out.println("Fail: This file should not be gone");
													return;
												}
												mainFrame.discard(true, 2);
												if(!pause())
													return;
												waveTemp = new File("c:/Other/TESTS/MAINTEST/Wave_1.wav.tmp");
												if(waveTemp.exists())
												{
													System.out.println("Fail: This file should be gone");
													return;
												}
												// After the discards the wave editor is closed with
												// last argument 2, and closeWave follows as in
												// earlier tests.
												mainFrame.waveEditor.close(true, true,
													true, 2);
												if(!pause())
													return;
												mainFrame.closeWave();
												if(!pause())
													return;
												// This is the only loop open in the script that is
												// preceded by loopFrame.reset().
												mainFrame.loopFrame.reset();
												mainFrame.loopFrame.open(loopFile);
												if(!pause())
													return;
												mainFrame.loopFrame.loop.refresh();
												if(!pause())
													return;
												if(Media.contains(loopFile))
												{
													zOrderEntry = Media.get(0);
													if(!zOrderEntry.shownFile.getPath().equals(loopFile.getPath()))
													{
														System.out.println("Fail: File not first in Z order");
														return;
													}
													mainFrame.discard(true, 4);
													if(!pause())
														return;
													if(!Media.contains(loopFile))
													{
														System.out.println("Fail: This file should not be gone");
														return;
													}
													mainFrame.discard(true, 2);
													if(!pause())
														return;
													loopTemp = new File("c:/Other/TESTS/MAINTEST/Loop_1.klp.tmp");
													if(loopTemp.exists())
													{
														System.out.println("Fail: This file should be gone");
														return;
													}
													// The last step. After this close, run() falls out
													// of every nested block without printing a result.
													mainFrame.loopFrame.close(true, 2);
												}
												else
												{
													// Pairs with the loop-file check of Test 6.
													System.out.println("Fail: File not in Z order");
													return;
												}
											}
											else
											{
												// Pairs with the wave-file check of Test 6.
												System.out.println("Fail: File not in Z order");
												return;
											}
										}
										else
										{
											// Pairs with the MIDI-file check of Test 5.
											System.out.println("Fail: File not in Z order");
											return;
										}
									}
									else
									{
										System.out.println("Fail: File not in Z order");
										return;
									}
								}
								else
								{
									// Pairs with the wave-file check of Test 5.
									System.out.println("Fail: File not in Z order");
									return;
								}
							}
							else
							{
								// Pairs with the MIDI-file check of Test 4.
								System.out.println("Fail: File not in Z order");
								return;
							}
						}
						else
						{
							System.out.println("Fail: File not in Z order");
							return;
						}
					}
					else
					{
						// Pairs with the wave-file check of Test 4.
						System.out.println("Fail: File not in Z order");
						return;
					}
				}
				else
				{
					// Pairs with the MIDI-file check of Test 3.
					System.out.println("Fail: File not in Z order");
					return;
				}
			}
			else
			{
				System.out.println("Fail: File not in Z order");
				return;
			}
		}
		else
		{
			// Pairs with the first nested check, the wave file in Test 3.
			System.out.println("Fail: File not in Z order");
			return;
		}
	}
}
