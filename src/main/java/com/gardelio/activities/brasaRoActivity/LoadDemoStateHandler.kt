package com.gardelio.activities.brasaRoActivity

// Publishes the demo download state and loads the project once the demo is ready
internal class LoadDemoStateHandler(
  private val viewModel: BrasaRoViewModel
) : (BrasaRoViewModel.ViewState) -> Unit {

  /**
   * Every state is published; DEMO_READY also loads the 3D objects, then the project details.
   */
  override fun invoke(ds: BrasaRoViewModel.ViewState) {
    val dcs: BrasaRoViewModel.ViewState = ds
    viewModel.uiState.value = dcs
    if (dcs === BrasaRoViewModel.ViewState.DEMO_READY) {
      viewModel.load3DObjects()
      viewModel.updateProjectDetails()
    }
  }
}
