/*
 * Keeps entities in per-slot doubly linked lists, with slots[i] as the head, built only through
 * EntityRef's link methods. These lists are driven in two passes. refresh(), when active,
 * recomputes timer and calls update() on each entity of the flagged or vars-listed slots.
 * render(), when visible, calls onLateUpdate() on the enabled or activeRoute-listed slots. add,
 * addFirst and remove maintain the links, the find methods search by kind and tag, and
 * clearAndDispose destroys a slot's entities and clears its flags.
 */
package com.solsatra.android.GAND.GloftGC20.MCGzombiewood;

public abstract class Board extends Actor {
	int timer = 0;
	int stepScale = GameEngine.baseWidth;
	/**
	 * countSlots() runs while the Board part is constructed, before a subclass's field
	 * initializers and constructor body. An override must therefore not read subclass instance
	 * fields, which still hold 0 or null at that point. The three arrays below are sized from this
	 * value once.
	 */
	protected int slotCount = countSlots();
	EntityRef slots[] = new EntityRef[slotCount];
	/**
	 * partFlags picks the slots refresh() updates and enabledFlags those render() ticks. Both
	 * start all false, so nothing is walked until a subclass sets them.
	 */
	public boolean partFlags[] = new boolean[slotCount];
	public boolean enabledFlags[] = new boolean[slotCount];
	public boolean active;
	public boolean visible;
	
	public abstract int countKinds();
	
	public abstract int countSlots();
	
	public abstract int[] activeKinds();
	
	/**
	 * Both arrays default to null, which makes the passes use the flag arrays instead. Their
	 * entries are slot indices, so a negative value or one of slotCount or more throws
	 * ArrayIndexOutOfBoundsException.
	 */
	int[] vars;
	int[] activeRoute;
	
	protected boolean isFlagged( int flags ) {
		return this.partFlags[ flags ];
	}

	/**
	 * Only drops the head reference. The entities keep their link pointers, are not destroyed, and
	 * both flags stay as they were, unlike in clearAndDispose.
	 */
	public void clearSlot( int flags ) {
		this.slots[ flags ] = null;
	}

	public void clearAll() {
		for ( int i = 0; i < this.slots.length; i++ ) {
			this.clearAndDispose( i );
		}
	}

	public void refresh() {
		// While not active, refresh leaves timer and every list unchanged.
		if ( this.active ) {
			this.timer = GameEngine.mathHelper.mulFixedRound( GameEngine.scaleFactor, this.stepScale ) ;
			disposeActive();
		}
	}

	@Override
	public final void render() {
		if ( this.visible ) {
			tickActive();
		}
	}

	protected void tickActive() {
		if ( activeRoute != null ) {
			// Walked from last to first. For activeRoute {2, 0, 1}, slots 1, 0 and 2 are ticked in
			// that order, and a repeated index ticks its slot twice.
			for ( int j = activeRoute.length - 1; j >= 0; j-- ) {
				this.tickList( activeRoute[ j ] );
			}

		} else {
			for ( int i = 0; i < this.slotCount; i++ ) {
				if ( this.enabledFlags[ i ] ) {
					this.tickList( i );
				}
			}
		}
	}

	protected void disposeActive() {
		if ( vars != null ) {
			// When vars is set it replaces partFlags as the set of slots to update, walked from
			// last to first.
			for ( int j = vars.length - 1; j >= 0; j-- ) {
				this.releaseList( vars[ j ] );
			}

		} else {
			// Ascending order, so partFlags {true, false, true} updates slot 0 and then slot 2.
			for ( int i = 0; i < this.slotCount; i++ ) {
				if ( this.partFlags[ i ] ) {
					this.releaseList( i );
				}
			}
		}
	}

	private void releaseList( int i ) {
		EntityRef aEntity = this.slots[ i ];

		while ( aEntity != null ) {
			// The next link is read before update, so the walk never depends on links update may
			// change. Unlike clearAndDispose, this leaves the head and flags as they are.
			EntityRef temp = aEntity.getLinkNext( i );
			aEntity.update();
			aEntity = temp;
		}
	}

	private void tickList( int i ) {
		EntityRef aEntity = this.slots[ i ];

		while ( aEntity != null ) {
			// Next is read before onLateUpdate, so the walk does not use this entity's links after
			// onLateUpdate has run.
			EntityRef temp = aEntity.getLinkNext( i );
			aEntity.onLateUpdate();
			aEntity = temp;
		}
	}

	protected final void clearAndDispose( int i ) {
		EntityRef aEntity = this.slots[ i ];
		while ( aEntity != null ) {
			EntityRef temp = aEntity.getLinkNext( i );
			aEntity.destroy();
			aEntity = temp;
		}

		// Head and both flags are reset only after the walk. The entities' own links are left to
		// destroy().
		this.slots[ i ] = null;
		this.partFlags[ i ] = false;
		this.enabledFlags[ i ] = false;
	}

	// Appends obj to the end of the slot's linked list.
	public final void add( EntityRef obj, int slot ) {
		if ( ( slot < 0 ) || ( obj == null ) ) {
			return;
		}
		// Unlinking first keeps obj from appearing twice in one slot and makes re-adding a move:
		// for a list A then B, add(A, s) leaves B then A.
		remove( obj, slot );
		if ( this.slots[ slot ] == null ) {
			this.slots[ slot ] = obj;
		} else {
			EntityRef aEntity = this.slots[ slot ];

			// Walks to the tail each time, so the cost grows with the list's length.
			while ( aEntity.getLinkNext( slot ) != null ) {
				aEntity = aEntity.getLinkNext( slot );
			}
			aEntity.linkNext( obj, slot );
			obj.linkPrev( aEntity, slot );
			obj.linkNext( null, slot );
		}
	}

	// Inserts obj at the head of the slot's linked list.
	public final void addFirst( EntityRef obj, int slot ) {
		if ( ( slot < 0 ) || ( obj == null ) ) {
			return;
		}
		// As in add, a present obj moves: for a list A then B, addFirst(B, s) leaves B then A.
		remove( obj, slot );
		if ( this.slots[ slot ] == null ) {
			this.slots[ slot ] = obj;
		} else {
			this.slots[ slot ].linkPrev( obj, slot );
			obj.linkNext( this.slots[ slot ], slot );
			this.slots[ slot ] = obj;
		}
	}

	public final void remove( EntityRef obj, int slot ) {
		if ( ( slot < 0 ) || ( obj == null ) ) {
			return;
		}
		// Reads next before any link changes. remove uses obj's own links and does not search the
		// list, so an obj with null links that is not the head leaves the list unchanged.
		EntityRef tempNext = obj.getLinkNext( slot );
		if ( obj == this.slots[ slot ] ) {
			this.slots[ slot ] = tempNext;
		}
		if ( obj.getLinkPrev( slot ) != null ) {
			obj.getLinkPrev( slot ).linkNext( tempNext, slot );
		}
		if ( tempNext != null ) {
			tempNext.linkPrev( obj.getLinkPrev( slot ), slot );
		}
		obj.linkPrev( null, slot );
		obj.linkNext( null, slot );
	}

	public final EntityRef findFirst( int kind, int slot ) {
		// Returns null for a negative kind. findEntry below has no such check and matches any
		// kind.
		if ( ( slot < 0 ) || ( kind < 0 ) ) {
			return null;
		}
		EntityRef tempAEntity = this.slots[ slot ];
		while ( tempAEntity != null ) {
			if ( tempAEntity.getKind() == kind ) {
				return tempAEntity;
			}
			tempAEntity = tempAEntity.getLinkNext( slot );
		}
		return null;
	}

	public final EntityRef findEntry( int kind, int slot, int tag ) {
		if ( slot < 0 ) {
			return null;
		}
		EntityRef tempAEntity = this.slots[ slot ];
		while ( tempAEntity != null ) {
			if ( ( tempAEntity.tag == tag ) && ( tempAEntity.getKind() == kind ) ) {
				return tempAEntity;
			}
			tempAEntity = tempAEntity.getLinkNext( slot );
		}
		return null;
	}

	public final EntityRef findAny( int kind ) {
		for ( int i = 0; i < this.slotCount; i++ ) {
			EntityRef tmp = this.findFirst( kind, i );
			if ( tmp != null ) {
				return tmp;
			}
		}
		return null;
	}

	// Searches every slot for an entry of the given kind tagged 999.
	public final EntityRef findSpecial( int kind ) {
		for ( int i = 0; i < this.slotCount; i++ ) {
			EntityRef tmp = this.findEntry( kind, i, 999 );
			if ( tmp != null ) {
				return tmp;
			}
		}
		return null;
	}

	/**
	 * Hides each entity but keeps list membership, so later passes still walk them. slot is not
	 * checked, so a negative index throws.
	 */
	public final void disableAll( int slot ) {
		EntityRef tempAEntity = this.slots[ slot ];
		while ( tempAEntity != null ) {
			tempAEntity.setVisible( false );
			tempAEntity = tempAEntity.getLinkNext( slot );
		}
	}

	@Override
	public final void setAutoPlay( boolean enable ) {
		this.active = enable;
	}

	int getFirstHeight() {
		return 0;
	}

	int[] getLinkOrder() {
		return null;
	}

	Actor findEntityOfType(short a, int b, int c) {
		return null;
	}

	EntityRef findEntity(short a, int b) {
		return null;
	}
}
